/*
 * Base activate and deactivate hooks that only log; subclasses do their work and then call super.
 */
package app.onet.state

import app.debug.AppUtils

open class StateAction {

    open fun activate() {
        AppUtils.logDebug(LOG_TAG, "prepareONetStateActivate")
    }

    open fun deactivate() {
        AppUtils.logDebug(LOG_TAG, "prepareONetStateDeactivate")
    }

    companion object {

        private const val LOG_TAG = "ONetStateAction"

    }
}
