package dispatch

import android.os.Bundle
import app.onet.state.ActionListener

/**
 * Hands each action to every registered listener, in registration order.
 */
open class ActionDispatcher(capacity: Int) {

    val observers = ArrayList<ActionListener>(capacity)

    fun notifyAction(actionId: Int, extras: Bundle) {
        for (observer in ArrayList(observers)) {
            observer.onAction(actionId, extras)
        }
    }
}
