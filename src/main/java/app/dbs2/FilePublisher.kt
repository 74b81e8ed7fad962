/*
 * Sends a local file's name to remote topic subscribers as transfer requests; the file content is
 * not in the message. publishMessage gets the name from the message's Uri and finds the
 * subscribers. For each subscriber it builds a unique operation id, sends a request through
 * dbsManager.sender and stores a FileSenderInfo under that id in the file request map. The binder
 * death link removes that entry if the client goes away, and the send callback only logs.
 */
package app.dbs2

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import app.codec.AppContext
import app.codec.FileUtils
import app.datachannel.SendCallback
import app.debug.AppUtils
import fileinfo.FileSenderInfo
import participant.ParticipantInfo
import participant.SdkParticipantInfo
import com.oplus.onet.dbs.DbsMessage
import com.oplus.onet.dbs.DbsUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FilePublisher : DbsPublisher() {
    val callback: FileSendCallback = FileSendCallback()

    /**
     * Accepts only messages that pass the base check, have type msg_file and carry a Uri payload;
     * each failure logs which rule broke and returns false.
     */
    override fun checkParam(message: DbsMessage): Boolean {
        if (!super.checkParam(message)) {
            AppUtils.logError("DbsFilePublisher", "checkParam, error: message")
            return false
        }
        if (message.type != "msg_file") {
            AppUtils.logError("DbsFilePublisher", "checkParam, error: message type")
            return false
        }
        if (message.payload !is Uri) {
            AppUtils.logError("DbsFilePublisher", "checkParam, error: payload not uri")
            return false
        }
        return true
    }

    override fun publishMessage(pi: ParticipantInfo, message: DbsMessage, options: Bundle): Boolean {
        // Any other ParticipantInfo type throws here. A missing callback reports error_param.
        if ((pi as SdkParticipantInfo).callback == null) {
            callbackOperationResult(pi, message, "error_param")
            return false
        }
        val context = AppContext.getContext()
        // An empty or null name ends the publish with error_publish_file_info before any
        // subscriber lookup.
        val fileName = FileUtils.getFileName(context, message.payload as? Uri)
        AppUtils.logDebugTagged("DbsFilePublisher", "ONET_DBS_OPERATION", "publish, fileName: $fileName")
        if (TextUtils.isEmpty(fileName)) {
            callbackOperationResult(pi, message, "error_publish_file_info")
            return false
        }
        val subscribers = getRemoteSubscriberIds(message.topic!!, message.toDevice)
        if (subscribers.isEmpty()) {
            callbackOperationResult(pi, message, "error_publish_no_sub")
            return false
        }
        // Keeps ids distinct within one publish: if the clock reads 1000 for two subscribers, the
        // first gets 1000 and the second max(1000, 1001) = 1001.
        var lastMillis = 0L
        for (to in subscribers) {
            val from = dbsManager.getLocalOnetId()
            val localPid = pi.pid
            val dvdPart = DbsUtil.zeroPadOrTrim(from, 12)
            // %06d pads the pid to at least six digits, e.g. pid 4321 becomes 004321.
            val pidPart = String.format("%06d", localPid)
            lastMillis = maxOf(System.currentTimeMillis(), lastMillis + 1)
            val timeStampPart = DbsUtil.zeroPadOrTrim(lastMillis.toString(), 13)
            AppUtils.logDebug("DbsUtil", "dvdPart: $dvdPart , pidPart: $pidPart , timeStampPart: $timeStampPart")
            // The id joins the local id (width 12), the pid and the timestamp (width 13), and it
            // also keys the file request map entry stored below.
            val operationId: String = dvdPart + pidPart + timeStampPart
            AppUtils.logDebugTagged("DbsFilePublisher", "ONET_DBS_OPERATION", "publish file, to [$to], operationId: $operationId")

            val extra = options.getString("options_key_file_extra", "")
            AppUtils.logDebugTagged("DbsFilePublisher", "ONET_DBS_OPERATION", "publish file, extra data: $extra")
            // A blank or missing extra string sends no extra map at all; otherwise the string
            // travels under the same key.
            val map: Map<String, String>? = if (!extra.isNullOrBlank()) {
                HashMap<String, String>().apply {
                    put("options_key_file_extra", extra)
                }
            } else {
                null
            }
            val msg = DbsMessage.Builder()
                .setType("msg_file_transfer_request")
                .setFromDevice(dbsManager.getLocalOnetId())
                .setToDevice(to)
                .setTopic(message.topic)
                .setPayload(fileName)
                .setOperationId(operationId)
                .setExtra(map)
                .build()
            dbsManager.sender.send(listOf(to), msg, callback)

            // Besides the ids, the entry keeps the client's callback and Uri.
            val fileRequestObj = FileSenderInfo(operationId, message.topic, dbsManager.getLocalOnetId(), to, fileName).apply {
                this.callback = (pi as SdkParticipantInfo).callback
                this.uri = message.payload as? Uri
            }
            dbsManager.getFileRequestMap()[operationId] = fileRequestObj
            // Drops the pending file request once the publishing client dies.
            pi.callback?.asBinder()?.linkToDeath({
                GlobalScope.launch {
                    AppUtils.logErrorTagged("DbsFilePublisher", "ONET_DBS_OPERATION", "publish file, callback dead, clear fileId: $operationId")
                    dbsManager.getFileRequestMap().remove(operationId)
                }
            }, 0)
        }
        // Success is reported once, after every subscriber has been sent a request; each earlier
        // failure reports one error and returns before anything is sent.
        callbackOperationResult(pi, message, "success")
        return true
    }

    /**
     * Only logs the send outcome; a failed send leaves the file request map entry in place.
     */
    class FileSendCallback : SendCallback {
        override fun onSuccess() {
            AppUtils.logDebugTagged("DbsFilePublisher", "ONET_DBS_MSG", "sendMsg, onSuccess")
        }

        override fun onFailure(data: String, localErrCode: Int) {
            AppUtils.logDebugTagged("DbsFilePublisher", "ONET_DBS_MSG", "sendMsg, onFailed")
        }
    }
}
