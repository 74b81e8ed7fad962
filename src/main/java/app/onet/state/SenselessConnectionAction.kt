/*
 * Watches the global setting senseless_connection_switch while active. activate registers a
 * ContentObserver on the main looper, and deactivate unregisters it. Each change reads the
 * setting, defaulting to 1 when it is absent, and pushes the value through the store as
 * ACTION_SENSELESS_STATE. It then runs a SwitchRunnable with that value on the background
 * executor.
 */
package app.onet.state

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.codec.AppContext
import app.codec.BackgroundExecutor
import android.provider.Settings.Global
import tasks.SwitchRunnable

class SenselessConnectionAction(val actionStore: ActionStore) : StateAction() {
    /**
     * Because the field is lateinit, calling deactivate before activate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var observer: SwitchObserver

    override fun activate() {
        observer = SwitchObserver(actionStore, Handler(Looper.getMainLooper()))

        AppContext.getContext().contentResolver.registerContentObserver(
            Uri.withAppendedPath(
                    Global.CONTENT_URI,
                    "senseless_connection_switch"
            ),
            true,
            observer
        )
        super.activate()
    }

    override fun deactivate() {
        AppContext.getContext().contentResolver.unregisterContentObserver(observer)

        super.deactivate()
    }

    class SwitchObserver(
        private val actionStore: ActionStore,
        handler: Handler?
    ) : ContentObserver(
        handler
    ) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val value = Global.getInt(AppContext.getContext().contentResolver, "senseless_connection_switch", 1)
            actionStore.notifySettingsChange(ACTION_SENSELESS_STATE, value)
            super.onChange(selfChange)
            BackgroundExecutor.execute(
                SwitchRunnable(
                    value,
                    1
                )
            )
        }
    }

}
