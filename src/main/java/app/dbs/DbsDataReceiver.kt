/*
 * Adapts DbrEventCallback events into calls on registered DbsCallback listeners, which are kept in
 * one synchronized list. Forwarded events are first checked for null or empty arguments, then
 * delivered on the calling thread to a snapshot of the list. Peer messages instead are filtered by
 * type, decoded from JSON and queued on a PriorityTaskDispatcher as a DataReceiverTask, which
 * reads the same list when it runs. Some events are only logged. A single instance is created
 * lazily through a holder object and reached via instance.
 */
package app.dbs

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import app.debug.AppUtils
import app.debug.DebugFormatter
import app.task.PriorityTaskDispatcher
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.oplus.onet.dbr.DbrClientManager
import com.oplus.onet.dbr.DbrEventCallback
import com.oplus.onet.dbs.DbsMessage
import java.util.Collections

class DbsDataReceiver {
    private val mClient = DbrClientManager.InstanceHolder.instance
    /**
     * Passed by reference to each DataReceiverTask. Iteration must hold this list's lock, which
     * callbacksNow and DataReceiverTask do by copying it.
     */
    private val callbacks: MutableList<DbsCallback> =
        Collections.synchronizedList(mutableListOf<DbsCallback>())

    /**
     * Runs the queued DataReceiverTask objects, each carrying its message's priority.
     */
    private val taskDispatcher = PriorityTaskDispatcher()

    /** A copy taken under the list's lock, so a registration during delivery cannot break the loop. */
    private fun callbacksNow(): List<DbsCallback> = synchronized(callbacks) { callbacks.toList() }

    /**
     * Each override maps one DBR event to a differently named DbsCallback method, or only logs it.
     * For example, reachability becomes onDeviceConnected and neighbor updates become
     * onDeviceDisconnected.
     */
    val listener: DbrEventCallback = object : DbrEventCallback {
        override fun onDeviceReachable(delivered: List<String>?) {
            AppUtils.logDebug(TAG, "onDeviceConnected")
            if (delivered == null) {
                AppUtils.logError(TAG, "onDeviceConnected, param null!")
                return
            }
            for (callback in callbacksNow()) {
                // Each callback gets its own mutable copy, so a listener that edits its list
                // cannot change what the next listener receives.
                callback.onDeviceConnected(delivered.toMutableList())
            }
        }

        // Topology changes are logged and not forwarded.
        override fun onTopologyChanged(delivered: MutableList<String>?) {
            AppUtils.logDebug(TAG, "onUnReachable: list: $delivered")
        }

        override fun onNeighborsUpdated(delivered: List<String>?) {
            AppUtils.logDebug(
                TAG,
                "onDeviceDisconnected: " + DebugFormatter.formatList(delivered)
            )
            if (delivered == null) {
                AppUtils.logError(TAG, "onDeviceDisconnected, param null!")
                return
            }
            for (callback in callbacksNow()) {
                callback.onDeviceDisconnected(delivered.toMutableList())
            }
        }

        // Logged only, and not forwarded.
        override fun onOnetIdRemoved(v_id: String?) {
            AppUtils.logDebug(TAG, "onStreamTransferRequested")
        }

        override fun onFileIdReceived(v_id: String?, v_file_id: String?) {
            AppUtils.logDebug(
                TAG,
                "onFileTransferRequested, fileId: $v_id, fileName: $v_file_id"
            )
            // TextUtils.isEmpty treats null as empty, so once both checks pass, the !! assertions
            // below cannot throw.
            if (TextUtils.isEmpty(v_id) || TextUtils.isEmpty(v_file_id)) {
                AppUtils.logError(TAG, "onFileTransferRequested, param null!")
                return
            }
            for (callback in callbacksNow()) {
                callback.onFileTransferRequested(v_id!!, v_file_id!!)
            }
        }

        // Forwarded as onFileProgressChanged, with msg as the file id and errcode passed through
        // as the progress value.
        override fun onMessageError(msg: String?, errcode: Int) {
            AppUtils.logDebug(
                TAG,
                "onFileProgressChanged: fileId: $msg, progress: $errcode"
            )
            if (TextUtils.isEmpty(msg)) {
                AppUtils.logError(TAG, "onFileProgressChanged, param null!")
                return
            }
            for (callback in callbacksNow()) {
                msg?.let { callback.onFileProgressChanged(it, errcode) }
            }
        }

        // The received descriptor is logged only and not passed on.
        override fun onStreamReceived(v_id: String?, v_file_id: ParcelFileDescriptor?) {
            AppUtils.logDebug(TAG, "onStreamReceived")
        }

        override fun onMessageReceived(onetId: String?, code: Int, msg: ByteArray?) {
            AppUtils.logDebugTagged(
                TAG, "ONET_DBS_MSG",
                "onMessageReceived, deviceID:" + DebugFormatter.formatString(
                    onetId
                ) + ", dbrMsgType: " + code
            )
            if (onetId == null || msg == null) {
                AppUtils.logErrorTagged(TAG, "ONET_DBS_MSG", "onMessageReceived, param null!")
                return
            }
            // Only message types 82 and 42 are decoded; any other code ends here.
            if (code != 82 && code != 42) {
                AppUtils.logDebugTagged(TAG, "ONET_DBS_MSG", "onMessageReceived, dbrMsgType not dbs")
                return
            }
            // The payload is UTF-8 JSON for a DbsMessage; malformed JSON is logged and the message
            // dropped before anything is queued.
            val text = String(msg, Charsets.UTF_8)
            val message = try {
                // Gson returns null for empty input, and that is routed into the same
                // parse-failure path.
                Gson().fromJson(text, DbsMessage::class.java)
                    ?: throw JsonParseException("empty payload")
            } catch (e: JsonParseException) {
                AppUtils.logErrorTagged(TAG, "ONET_DBS_MSG", "onMessageReceived, payload not parsable")
                return
            }
            // Producer Task
            taskDispatcher.enqueue(DataReceiverTask(onetId, message, callbacks))
        }

        // Logged only, and not forwarded.
        override fun onStatusChanged(v_file_id: String?, delivered: Int) {
            AppUtils.logDebug(TAG, "onStreamTransferCompleted")
        }

        override fun onFileReceived(v_file_id: String?, v_file_path: Uri?, delivered: Int) {
            AppUtils.logDebug(
                TAG,
                "onFileTransferCompleted: fileId: $v_file_id, uri: $v_file_path, errorCode: $delivered"
            )
            // Requires a non-empty file id and a non-null Uri; the error code passes through
            // unchecked.
            if (TextUtils.isEmpty(v_file_id) || v_file_path == null) {
                AppUtils.logError(TAG, "onFileTransferCompleted, param null!")
                return
            }
            for (callback in callbacksNow()) {
                v_file_id?.let { callback.onFileTransferCompleted(it, v_file_path, delivered) }
            }
        }

        override fun onError(macAddress: String?, errcode: Int) {
            AppUtils.logDebug(
                TAG,
                "onError, device: $macAddress, errcode: $errcode"
            )
            if (TextUtils.isEmpty(macAddress)) {
                AppUtils.logError(TAG, "onError, param null!")
                return
            }
            for (callback in callbacksNow()) {
                macAddress?.let { callback.onError(it, errcode) }
            }
        }
    }

    /**
     * A callback already present, compared by equals, is logged and skipped, so registering twice
     * does not cause double delivery.
     */
    fun registerCallback(callback: DbsCallback) {
        AppUtils.logDebug(TAG, "registerCallback")
        if (callbacks.contains(callback)) {
            AppUtils.logError(TAG, "registerCallback,already contain!")
            return
        }
        callbacks.add(callback)
        AppUtils.logDebug(TAG, "registerCallback,callbacks size: " + callbacks.size)
    }

    /**
     * The holder is initialized on first access to instance, so the JVM's class initialization
     * gives lazy, one-time creation.
     */
    private object Holder {
        val receiver: DbsDataReceiver = DbsDataReceiver()
    }

    companion object {
        private const val TAG = "DbsDataReceiver"

        /**
         * get instance
         *
         * @return DbsDataReceiver instance 实例
         */
        @JvmStatic
        val instance: DbsDataReceiver
            get() = Holder.receiver
    }
}
