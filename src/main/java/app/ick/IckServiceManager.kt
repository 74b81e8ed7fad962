/*
 * Binds to an external collect-kit service and makes the caller wait until the connection callback
 * arrives or a timeout passes. waitForConnection calls bindService, which creates a fresh
 * one-count latch before it asks for the bind, so onServiceConnected can release the waiting
 * thread. The connection callback stores the binder as an IIckService and sets connected. The
 * death recipient or a disconnect clears that flag again. A holder class keeps one shared manager,
 * and its context must be set before binding, because bindService dereferences it with !!.
 */
package app.ick

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.oplus.interconnectcollectkit.ickcommon.IIckLogCapture
import com.oplus.interconnectcollectkit.ickcommon.IIckService
import com.oplus.interconnectcollectkit.sdk.LogCaptureConnector
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class IckServiceManager {
    var context: Context? = null
    val deathRecipient = BinderDeathRecipient()
    val serviceConnection = ServiceConnectionImpl()
    var connectLatch: CountDownLatch? = null

    var connected: Boolean = false
    var service: IIckService? = null
    var logCapture: IIckLogCapture? = null
    var logCallback: LogCaptureConnector? = null

    fun waitForConnection(): Boolean {
        // If the bind request is refused, no callback will come, so this returns at once instead
        // of waiting.
        if (!bindService()) {
            return false
        }
        try {
            // A 3000 ms timeout, a failed bind or an interrupt returns false.
            if (!connectLatch!!.await(3000, TimeUnit.MILLISECONDS)) return false
        } catch (e: InterruptedException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun bindService(): Boolean {
        synchronized(this) {
            // The latch is replaced on every call, and onServiceConnected counts down whichever
            // latch is current when it runs.
            connectLatch = CountDownLatch(1)
            Log.i("ICKServiceManager", "bindICKLauncher")
            val intent = Intent()
            intent.action = "com.oplus.interconnectcollectkit.INTENT_SDK_BIND_SERVICE"
            intent.setPackage("com.oplus.interconnectcollectkit")
            // A false result means the system will not deliver a connection for this intent, so
            // nothing would ever count down the latch.
            val bind = context!!.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            if (bind) {
                return true
            }
            Log.e("ICKServiceManager", "doConnectService bindICKLauncher failed")
            return false
        }
    }

    /**
     * Gives one process-wide manager; the connection callback below registers log callbacks
     * through it.
     */
    class IckServiceManagerHolder {
        companion object {
            @JvmField
            val INSTANCE: IckServiceManagerHolder = IckServiceManagerHolder()
        }

        val manager = IckServiceManager()
    }

    inner class ServiceConnectionImpl : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            Log.i("ICKServiceManager", "onServiceConnected")
            if (binder != null) {
                // Links to the binder's death so binderDied resets connected if the remote process
                // dies.
                binder.linkToDeath(deathRecipient, 0)
            }
            // Use the local interface if present, otherwise talk to the service through a proxy
            service = if (binder == null) {
                null
            } else {
                // queryLocalInterface finds an object only when the service lives in this process;
                // otherwise the proxy sends calls across the binder.
                val localInterface = binder.queryLocalInterface("com.oplus.interconnectcollectkit.ickcommon.IIckService")
                if (localInterface is IIckService) localInterface else IIckService.Stub.Proxy(binder)
            }
            // Releases a thread blocked in waitForConnection.
            connectLatch?.countDown()
            connected = true
            logCallback?.connect()
            // Register a fresh log callback on the shared manager
            val manager = IckServiceManagerHolder.INSTANCE.manager
            val managerContext = manager.context
            if (managerContext != null) {
                val callback = LogCaptureConnector(managerContext)
                manager.logCallback = callback
                // If the shared manager is not connected yet, binding it makes its own
                // onServiceConnected run this block again once it connects.
                if (manager.connected) {
                    callback.connect()
                } else {
                    manager.bindService()
                }
            } else {
                Log.w("LogCaptureManager", "registerFileLogCallback, context is null")
            }
        }

        /**
         * The binding stays registered with the system, which may call onServiceConnected again
         * when the service restarts.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.i("ICKServiceManager", "onServiceDisconnected")
            connected = false
            service = null
            logCapture = null
        }
    }

    inner class BinderDeathRecipient : IBinder.DeathRecipient {
        /**
         * Only the flag is reset here; service and logCapture are cleared in
         * onServiceDisconnected.
         */
        override fun binderDied() {
            Log.i("ICKServiceManager", "binderDied called")
            connected = false
        }
    }
}
