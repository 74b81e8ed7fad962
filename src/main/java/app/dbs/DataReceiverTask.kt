/*
 * Runs as a priority task, scheduled at the message's own priority, that hands one DbsMessage from
 * a peer to each callback in a list shared with its producer.
 */
package app.dbs

import app.debug.AppUtils
import app.task.BasePriorityTask
import com.oplus.onet.dbs.DbsMessage

class DataReceiverTask(
    private val peerOnetId: String,
    private val message: DbsMessage,
    private val callbacks: MutableList<DbsCallback>,
) : BasePriorityTask(
    message.priority
) {
    override fun execute() {
        AppUtils.logDebugTagged(
            TAG,
            "ONET_DBS_MSG",
            "DataReceiverTask[$mTaskPriority, $mSequence], receive: $message"
        )
        // Iterates a copy taken under the shared list's lock, so registrations during delivery
        // cannot break the loop.
        for (callback in synchronized(callbacks) { callbacks.toList() }) {
            callback.onMessageReceived(peerOnetId, message)
        }
    }

    companion object {
        private const val TAG = "DBS_DataReceiverTask"
    }
}
