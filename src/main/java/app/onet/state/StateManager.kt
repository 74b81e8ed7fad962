/*
 * Process-wide singleton that only logs when constructed. getInstance goes through a lazy delegate
 * that wraps the holder object's instance.
 */
package app.onet.state

import app.debug.AppUtils

class StateManager {

    private object InstanceHolder {
        val instance = StateManager()
    }

    init {
        AppUtils.logDebug(LOG_TAG, "prepareONetStateActions")
    }

    companion object {
        @get:JvmName("lazyInstance")
        private val instance by lazy {
            AppUtils.logDebug(LOG_TAG, "lazy ONetStateManager instance")
            InstanceHolder.instance
        }

        fun getInstance(): StateManager {
            return instance
        }
    }
}

private const val LOG_TAG = "ONetStateManager"
