package dbs.sender

import app.datachannel.SendCallback
import app.task.PriorityTaskDispatcher
import com.oplus.onet.dbs.DbsMessage

/**
 * Queues every send on its own dispatcher with reliable false, so messages go to the listed
 * devices and are not broadcast.
 */
class DbsSender {
    val taskExecutor = PriorityTaskDispatcher()
    fun send(devices: List<String>, msg: DbsMessage, resultCallBack: SendCallback) {
        taskExecutor.enqueue(DataSenderTask(devices, msg, false, resultCallBack))
    }

    // Holds the shared sender instance
    object InstanceHolder {
        val SENDER = DbsSender()
    }
}
