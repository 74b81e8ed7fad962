/*
 * Sends one DbsMessage as a task queued by the message's own priority. execute serializes the
 * message to UTF-8 JSON and passes it to the shared DbrClientManager, using broadcast or
 * per-device delivery depending on reliable.
 */
package dbs.sender

import app.datachannel.SendCallback
import app.debug.AppUtils
import app.task.BasePriorityTask
import com.google.gson.Gson
import com.oplus.onet.dbr.DbrClientManager
import com.oplus.onet.dbs.DbsMessage

class DataSenderTask(
    val devices: List<String>,
    val msg: DbsMessage,
    val reliable: Boolean,
    val resultCallBack: SendCallback
) : BasePriorityTask(msg.priority) {
    val sender: DbrClientManager = DbrClientManager.InstanceHolder.instance
    override fun execute() {
        val msgData = Gson().toJson(msg).toByteArray(Charsets.UTF_8)
        AppUtils.logDebug(
            TAG,
            "DataSenderTask, doTask, size:${msgData.size}, msg:${msg}"
        )
        // The broadcast path ignores devices, and its callback only forwards results to
        // resultCallBack.
        if (reliable) {
            sender.broadcastMsg(msgData, 0x2A, object : SendCallback {
                override fun onSuccess() {
                    resultCallBack.onSuccess()
                }

                override fun onFailure(errorReason: String, errorCode: Int) {
                    resultCallBack.onFailure(errorReason, errorCode)
                }
            })
        } else {
            // Sends only to the listed devices.
            sender.sendMsgAutoLink(devices, msgData, 0x52, resultCallBack)
        }
    }

    companion object {
        private const val TAG = "Dbs_DataSenderTask"
    }
}
