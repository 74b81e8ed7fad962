/*
 * Manages the lifecycle of state actions. activateActions builds an action for each known id,
 * queues it as pending and counts one reference per call; a separate launch later moves pending
 * actions to active. deactivateActions drops one reference per id and deactivates and removes the
 * action only when none remain. notifySettingsChange wraps an Int under EXTRA_VALUE in a Bundle
 * and hands it to the inherited notifyAction.
 */
package app.onet.state

import android.os.Bundle
import logging.ErrorLogger
import app.debug.AppUtils
import dispatch.ActionDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.ConcurrentHashMap

class ActionStore : ActionDispatcher(4) {

    internal val repository = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Filled by activateActions and drained by activateONetStateActions; keyed by id, so at most
     * one action per id waits here.
     */
    internal val pendingActions = ConcurrentHashMap<Int, StateAction>()

    internal val activeActions = ConcurrentHashMap<Int, StateAction>()

    /**
     * For each id, the list holds one identical entry per activation request, so the list's size
     * works as a reference count.
     */
    private val actionRefs = ConcurrentHashMap<Int, MutableList<Int>>()

    @Synchronized
    fun deactivateActions(actionIds: IntArray) {
        // Ids that were never moved to active are skipped, so their references are not dropped
        // here.
        val inActionList = actionIds.filter { it in activeActions.keys }
        for (actionId in inActionList) {
            // Example: two activateActions calls for 9 leave two entries. The first deactivate
            // leaves one entry and keeps the action; the second empties the list and deactivates
            // it.
            val isNoRef = actionRefs.inverseReferenceRemove(actionId).isEmpty()
            if (isNoRef) {
                val action = activeActions[actionId]
                action?.deactivate()
                activeActions.remove(actionId)
            }
        }
    }

    fun activateActions(actionIds:IntArray){
        for (actionId: Int in actionIds) {
            // Unknown ids yield null and are ignored, with no reference counted.
            val action: StateAction? = when (actionId) {
                ACTION_ACCOUNT -> AccountStateAction(this)
                ACTION_SENSELESS_STATE -> SenselessConnectionAction(this)
                else -> null
            }
            if (action != null) {
                synchronized(this) {
                    // A new instance is built on every call, but it is queued only if none is
                    // already pending for that id.
                    if (!pendingActions.containsKey(actionId)) {
                        pendingActions[actionId] = action
                    }
                }
                actionRefs.inverseReferenceAdd(actionId)
            }
        }
    }

    private fun MutableMap<Int, MutableList<Int>>.inverseReferenceAdd(actionId: Int) {
        val ref = -1 * REF_COUNT
        if (containsKey(actionId)) {
            get(actionId)?.add(ref)
        } else {
            put(actionId, arrayListOf(ref))
        }
    }

    private fun MutableMap<Int, MutableList<Int>>.inverseReferenceRemove(actionId: Int): MutableList<Int> {
        val ref = -1 * REF_COUNT
        if (containsKey(actionId)) {
            get(actionId)?.remove(ref)
            if (get(actionId)?.isEmpty() == true) {
                remove(actionId)
            }
        }
        // Returns the remaining entries, or an empty list once the id's entry is gone, which the
        // caller reads as no references left.
        return getOrElse(actionId) { mutableListOf() }
    }

    private object InstanceHolder {
        val instance = ActionStore()
    }

    companion object {
        @get:JvmName("lazyInstance")
        private val instance by lazy {
            AppUtils.logDebug(LOG_TAG, "lazy ONetStateActionStore instance")
            InstanceHolder.instance
        }

        fun getInstance(): ActionStore {
            return instance
        }
    }

    fun notifySettingsChange(action: Int, value: Any?) {
        AppUtils.logDebug(
            LOG_TAG,
            "notifySettingsChange, action: $action, value: $value"
        )
        val extras = Bundle()
        when (action) {
            ACTION_SENSELESS_STATE -> {
                AppUtils.logDebug(LOG_TAG, "ACTION_SENSELESS_STATE $value")
                // value must be an Int; any other type makes the cast throw ClassCastException.
                extras.putInt(EXTRA_VALUE, (value as Int))
                notifyAction(action, extras)
            }
            ACTION_ACCOUNT -> {
                extras.putInt(EXTRA_VALUE, (value as Int))
                notifyAction(action, extras)
            }
            else -> ErrorLogger.logValue(
                "notifySettingsChange : ",
                action,
                LOG_TAG
            )
        }
    }

}

internal const val ACTION_ACCOUNT = 9

internal const val ACTION_SENSELESS_STATE = 10

private const val EXTRA_VALUE = "value"

private const val LOG_TAG = "ONetStateActionStore"

private const val REF_COUNT = 2
