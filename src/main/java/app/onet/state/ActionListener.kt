/*
 * Callback contract that delivers an action id with its extras Bundle.
 */
package app.onet.state

import android.os.Bundle

interface ActionListener {

    fun onAction(actionId: Int, extras: Bundle)
}
