/*
 * On the store's background scope, moves each pending action into the active map and activates it,
 * skipping ids already active, and empties the pending map.
 */
package app.onet.state

import kotlinx.coroutines.launch

internal fun ActionStore.activateONetStateActions() {
    repository.launch {
        val it = pendingActions.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (!activeActions.containsKey(next.key)) {
                activeActions[next.key] = next.value
                activeActions[next.key]?.activate()
            }
            it.remove()
        }
    }
}
