/*
 * Registers this process with the interconnect collect service's log-capture interface. connect
 * reads the shared IckServiceManager and binds if it is not connected. It then fetches the
 * IIckLogCapture binder from the service once and caches it on the manager. Finally it registers a
 * LogConfigCallback under the current process name. If the manager has no context, or no binder
 * can be obtained, nothing is registered.
 */
package com.oplus.interconnectcollectkit.sdk

import android.app.Application
import android.content.Context
import android.os.IBinder
import android.util.Log
import app.ick.IckActivityResult
import app.ick.IckConnectable
import app.ick.IckServiceManager
import com.oplus.interconnectcollectkit.ickcommon.IIckLogCapture
import com.oplus.interconnectcollectkit.ickcommon.IIckService
import com.oplus.interconnectcollectkit.ickcommon.callback.IFileLogConfigCallback

class LogCaptureConnector(
    private val context: Context
) : IckConnectable {
    private val ickActivityResult = IckActivityResult.IckActivityResultHolder.INSTANCE

    override fun connect() {
        val mIICKServiceManager = IckServiceManager.IckServiceManagerHolder.INSTANCE.manager
        var mEventTrackInterface: IIckLogCapture? = null
        val serviceContext = mIICKServiceManager.context
        if (serviceContext == null) {
            Log.w("ICKServiceManager", "has not init!")
        } else {
            if (!mIICKServiceManager.connected) {
                // The code does not wait after bindService. If service is still null, the binder
                // lookup is skipped and asInterface receives null, so logCapture stays null and a
                // later connect tries again.
                mIICKServiceManager.bindService()
            }
            if (mIICKServiceManager.logCapture == null) {
                val service: IIckService? = mIICKServiceManager.service
                val binder: IBinder? = service?.getLogCaptureBinder()
                mIICKServiceManager.logCapture = IIckLogCapture.Stub.asInterface(binder)
            }
            if (mIICKServiceManager.logCapture == null) {
                Log.d("ICKServiceManager", "getLogCattureInterface mEventTrackInterface is null")
            }
            mEventTrackInterface = mIICKServiceManager.logCapture
        }
        if (mEventTrackInterface != null) {
            // Application.getProcessName requires API level 28 or higher.
            val processName = Application.getProcessName()
            // Each connect that reaches this point registers a new callback object.
            mEventTrackInterface.registerLogCallback(processName, LogConfigCallback(this))
        }
    }

    /**
     * The log-config callback registered with the service; callback is the connector that
     * registered it.
     */
    class LogConfigCallback(@JvmField val callback: LogCaptureConnector) : IFileLogConfigCallback.Stub()
}
