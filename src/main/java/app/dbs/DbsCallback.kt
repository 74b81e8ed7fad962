/*
 * Listener contract for events relayed by DbsDataReceiver: device reachability changes, file
 * transfer requests, progress and completion, errors, and messages decoded from a peer device.
 */
package app.dbs

import android.net.Uri
import com.oplus.onet.dbs.DbsMessage

interface DbsCallback {
    fun onDeviceConnected(delivered: MutableList<String>?)

    fun onDeviceDisconnected(mTopologyList: MutableList<String>?)

    fun onFileTransferRequested(v_file_id: String, v_file_path: String?)

    fun onFileProgressChanged(fileId: String, progress: Int)

    fun onError(macAddress: String, errcode: Int)

    fun onFileTransferCompleted(fileId: String, uri: Uri, errorCode: Int)

    fun onMessageReceived(deviceId: String, message: DbsMessage)
}
