/*
 * Delivers topic data to local sessions, remote subscribers or both, depending on the message's
 * target device. publishMessage picks one of three routes. An empty target fans out locally and to
 * every remote subscriber of the topic. The local onet id delivers only locally. Any other id
 * sends to that device only if its recorded remote topics include the message topic. Each route
 * ends by reporting exactly one result through callbackOperationResult.
 */
package app.dbs2

import android.os.Bundle
import android.text.TextUtils
import app.datachannel.SendCallback
import app.debug.AppUtils
import app.debug.DebugFormatter
import participant.ParticipantInfo
import participant.SdkParticipantInfo
import com.oplus.onet.dbs.DbsManager
import com.oplus.onet.dbs.DbsMessage

internal class MsgPublisher : DbsPublisher() {
    val callback: MsgSendCallback = MsgSendCallback()

    /**
     * Accepts only messages passing the base check with type msg_normal_topic_data.
     */
    override fun checkParam(msg: DbsMessage): Boolean {
        if (!super.checkParam(msg)) {
            AppUtils.logError("DbsMsgPublisher", "checkParam, error: message")
            return false
        }
        if (msg.type != "msg_normal_topic_data") {
            AppUtils.logError("DbsMsgPublisher", "checkParam, error: message type")
            return false
        }
        return true
    }

    override fun publishMessage(pi: ParticipantInfo, msg: DbsMessage, options: Bundle): Boolean {
        AppUtils.logDebug("DbsMsgPublisher", "publish msg, message: topic data")
        // Repeats the checkParam type rule, but here the client is told error_param, whereas
        // checkParam only logs.
        if (msg.type != "msg_normal_topic_data") {
            AppUtils.logError("DbsMsgPublisher", "handleDataSending" + ",message type error")
            callbackOperationResult(pi, msg, "error_param")
            return false
        }
        if ((pi as SdkParticipantInfo).callback == null) {
            AppUtils.logError("DbsMsgPublisher", "publish msg, SdkParticipantInfo error")
            callbackOperationResult(pi, msg, "error_param")
            return false
        }
        if (TextUtils.isEmpty(msg.toDevice)) {
            AppUtils.logDebug("DbsMsgPublisher", "publish msg, to all subscriber")
            // Local delivery skips the session whose key equals the publisher's package name, so
            // the publisher is not handed its own data.
            DbsManager.Holder.instance.handleNormalTopicData(msg, dbsManager.getSessions().filter { (onetId, _) ->
                pi.packageName != onetId
            })
            // Local sessions have already received the data at this point, so error_publish_no_sub
            // here means only that no remote device subscribes.
            val to = getRemoteSubscriberIds(msg.topic!!, msg.toDevice)
            if (to.isEmpty()) {
                AppUtils.logDebug("DbsMsgPublisher", "publish msg, remote do not have subscriber")
                callbackOperationResult(pi, msg, "error_publish_no_sub")
                return false
            }
            AppUtils.logDebugTagged("DbsMsgPublisher", "ONET_DBS_OPERATION", """publish msg, to: ${DebugFormatter.formatList(to)}, message: $msg""")
            dbsManager.sender.send(to, msg, callback)
            callbackOperationResult(pi, msg, "success")
            return true
        }
        if (TextUtils.equals(msg.toDevice, dbsManager.dbrClientManager.getLocalOnetId())) {
            AppUtils.logDebugTagged("DbsMsgPublisher", "ONET_DBS_OPERATION", "publish msg, to self subscriber")
            DbsManager.Holder.instance.handleNormalTopicData(msg, dbsManager.getSessions().filter { (onetId, _) ->
                pi.packageName != onetId
            })
            callbackOperationResult(pi, msg, "success")
            return true
        }

        AppUtils.logDebug("DbsMsgPublisher", "publish msg, to device:" + msg.toDevice + " subscriber")
        // Remote subscriptions are looked up by device id; a device with no entry is handled like
        // one lacking the topic.
        val subs = dbsManager.getRemoteSubTopics()[msg.toDevice]
        if (subs != null && subs.contains(msg.topic)) {
            AppUtils.logDebugTagged("DbsMsgPublisher", "ONET_DBS_OPERATION", "publish msg, to: " + msg.toDevice + ", message: " + msg)
            dbsManager.sender.send(listOf(msg.toDevice), msg, callback)
            callbackOperationResult(pi, msg, "success")
            return true
        } else {
            AppUtils.logErrorTagged("DbsMsgPublisher", "ONET_DBS_OPERATION", "publish msg, device: " + msg.toDevice + " not topic: " + msg.topic + " ")
            callbackOperationResult(pi, msg, "error_publish_no_sub")
            return false
        }
    }

    /**
     * Only logs send results; the client was already told success when send was called.
     */
    class MsgSendCallback : SendCallback {
        override fun onSuccess() {
            AppUtils.logDebugTagged("DbsMsgPublisher", "ONET_DBS_MSG", "sendMsg, onSuccess")
        }

        override fun onFailure(data: String, localErrCode: Int) {
            AppUtils.logDebugTagged("DbsMsgPublisher", "ONET_DBS_MSG", "sendMsg, onFailed")
        }
    }
}
