/*
 * Fans a connection state change out to every callback in the manager's callbacks map. State 2
 * calls onSenselessConnected, state 3 calls onSenselessDisconnected, and any other value calls
 * onError with the result code. Each callback has its own try block, so a RemoteException from one
 * is logged and the loop goes on to the rest.
 */
package app.zenrenex

import android.os.Bundle
import android.os.RemoteException
import com.oplus.onet.device.ONetDevice
import com.oplus.onet.senseless.SenselessConnectionManager
import app.debug.AppUtils

private const val TAG = "SenselessConnectionManager"

suspend fun notifyConnectionState(state: Int, connectionManager: SenselessConnectionManager, dev: ONetDevice?, extras: Bundle?, result: Int?) {
    when (state) {
        2 -> {
            AppUtils.logDebug(TAG, "doSenselessConnectionCallBack ${connectionManager.callbacks.size}")
            for ((_, value) in connectionManager.callbacks) {
                AppUtils.logDebug(TAG, "doSenselessConnectionCallBack forEach")
                try {
                    AppUtils.logDebug(TAG, "onSenselessConnected")
                    // dev and extras are passed through as given, including when they are null.
                    value.onSenselessConnected(dev, extras)
                } catch (e: RemoteException) {
                    AppUtils.logError(TAG, "Exception ${e.localizedMessage}")
                }
            }
        }
        3 -> {
            AppUtils.logDebug(TAG, "doSenselessConnectionCallBack ${connectionManager.callbacks.size}")
            for ((_, value) in connectionManager.callbacks) {
                AppUtils.logDebug(TAG, "doSenselessConnectionCallBack forEach")
                try {
                    AppUtils.logDebug(TAG, "onSenselessDisconnected")
                    value.onSenselessDisconnected(dev, extras)
                } catch (e: RemoteException) {
                    AppUtils.logError(TAG, "Exception ${e.localizedMessage}")
                }
            }
        }
        else -> {
            AppUtils.logDebug(TAG, "doSenselessConnectionCallBack ${connectionManager.callbacks.size}")
            for ((_, value) in connectionManager.callbacks) {
                AppUtils.logDebug(TAG, "doSenselessConnectionCallBack forEach")
                try {
                    AppUtils.logDebug(TAG, "onError")
                    // A null result is reported as 0: state 5 with a null result calls onError(0,
                    // extras).
                    value.onError(result ?: 0, extras)
                } catch (e: RemoteException) {
                    AppUtils.logError(TAG, "Exception ${e.localizedMessage}")
                }
            }
        }
    }
}
