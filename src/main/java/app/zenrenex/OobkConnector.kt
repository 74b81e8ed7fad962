/*
 * Starts the accessory OOBK manager and answers its callbacks with an account-based negotiation.
 * When the manager is ready, a new session id is made and negotiation bytes are sent; each
 * negotiation received is passed to one OobkRouterEvent. The session id and that event are
 * companion state shared by all instances.
 */
package app.zenrenex

import app.codec.AppContext
import app.debug.AppUtils
import app.onet.account.AccountMatchCallback
import app.onet.account.AccountUtil
import app.callafen.OobkRouterEvent
import com.heytap.accessory.discovery.IManagerCallback
import com.heytap.accessory.discovery.IOOBKCallback
import com.heytap.accessory.discovery.OOBKManager

class OobkConnector(accountMatchCallback: AccountMatchCallback) {
    fun init() {
        AppUtils.logDebug("SenselessConnectionSubscribe", "initOOBK")
        OOBKManager.getInstance().initAsync(AppContext.getContext(), this.oobkCallback, ManagerStateCallback())
    }

    /**
     * Assigned in the init block at construction, so it exists before init() hands it to the
     * manager.
     */
    val oobkCallback: OobkCallback

    companion object {
        var negotiation: OobkRouterEvent? = null
        var sessionId: String? = null
    }

    class ManagerStateCallback : IManagerCallback {
        override fun onInited() {
            AppUtils.logDebug("SenselessConnectionSubscribe", "OOBK has init.")
        }

        override fun onReleased() {
            AppUtils.logDebug("SenselessConnectionSubscribe", "OOBK onReleased.")
        }
    }

    class OobkCallback(private val accountMatchCallback: AccountMatchCallback) : IOOBKCallback {
        override fun onOOBKReady() {
            AppUtils.logDebug("SenselessConnectionSubscribe", "onOOBKReady")
            sessionId = AccountUtil.generateSessionId()
            val bs = AccountUtil.buildNegotiation(sessionId)
            OOBKManager.getInstance().sendOOBKNego(6000, bs)
        }

        override fun onOOBKNegoReceived(bs: ByteArray) {
            AppUtils.logDebug("SenselessConnectionSubscribe", "onOOBKNegoReceived:mSessionId=" + sessionId + " ")
            val current = negotiation
            if (current == null) {
                // Created for the first message only, with this instance's callback; later
                // messages reuse it and refresh its state to the current session id.
                negotiation = OobkRouterEvent(sessionId, this.accountMatchCallback, 4)
            } else {
                current?.state = sessionId
            }
            negotiation?.processOobk(bs)
        }
    }

    init {
        this.oobkCallback = OobkCallback(accountMatchCallback)
    }
}
