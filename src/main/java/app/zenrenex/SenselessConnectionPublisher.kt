/*
 * Starts senseless advertising only when a chain of checks passes: IoUtils.isTablet is true, the
 * account is logged in, the senseless_connection_switch setting is at least 1, a multi-screen
 * feature exists, and no devices are online. It then initialises OOBKManager asynchronously. When
 * that reports onInited, OobkInitCallback submits a StreamDispatchTask carrying the account
 * version and hash to WorkExecutor under the name senselessAdv. Incoming OOBK negotiation data is
 * routed to one shared OobkRouterEvent that is created lazily, and advertise state changes are
 * only logged.
 */
package app.zenrenex

import app.onet.account.AccountManager
import com.heytap.accessory.discovery.IManagerCallback
import com.heytap.accessory.discovery.IOOBKCallback
import com.heytap.accessory.discovery.OOBKManager
import app.codec.AppContext
import app.nearby.DeviceManager
import app.debug.AppUtils
import app.callafen.OobkRouterEvent
import app.codec.IoUtils
import settings.ContentSettingsReader
import senselessadv.SenselessAdvCallback
import app.util.WorkExecutor

class SenselessConnectionPublisher {
    companion object {
        /**
         * This lives in the companion, so every OobkNegotiationCallback across all publishers
         * feeds the same handler.
         */
        var negotiationHandler: OobkRouterEvent? = null
    }

    val oobkCallback = OobkNegotiationCallback()
    val advertiseListener = AdvertiseStateListener()

    class OobkNegotiationCallback : IOOBKCallback {
        override fun onOOBKNegoReceived(oobkData: ByteArray) {
            AppUtils.logDebug("SenselessConnectionPublish", "onOOBKNegoReceived:")
            if (negotiationHandler == null) {
                // Created on the first negotiation and reused for later ones.
                negotiationHandler = OobkRouterEvent(4)
            }
            // Copied to a local so the null check and the call act on one reference even if the
            // shared field changes.
            val handler = negotiationHandler
            if (handler != null) {
                handler.processOobk(oobkData)
            }
        }

        override fun onOOBKReady() {
            AppUtils.logDebug("SenselessConnectionPublish", "onOOBKReady")
        }
    }

    class AdvertiseStateListener : SenselessAdvCallback {
        override fun onAdvertiseFailure() {
            AppUtils.logDebug("SenselessConnectionPublish", "onAdvertiseFailure")
        }

        override fun onAdvertiseStopped() {
            AppUtils.logDebug("SenselessConnectionPublish", "onAdvertiseStopped")
        }

        override fun onAdvertiseSuccess() {
            AppUtils.logDebug("SenselessConnectionPublish", "onAdvertiseSuccess")
        }
    }

    /**
     * Holds the parameters built in startAdvertise, so advertising starts only after OOBK
     * initialisation completes.
     */
    class OobkInitCallback : IManagerCallback {
        val advertiseParams: AdvertiseParams
        val publisher: SenselessConnectionPublisher

        constructor(params: AdvertiseParams, publisher: SenselessConnectionPublisher) {
            this.advertiseParams = params
            this.publisher = publisher
        }

        override fun onInited() {
            AppUtils.logDebug("SenselessConnectionPublish", "OOBK has init,start senseless advertise.")
            WorkExecutor.submit(com.heytap.accessory.stream.StreamDispatchTask(this.advertiseParams, this.publisher, 6), "senselessAdv")
        }

        override fun onReleased() {
            AppUtils.logDebug("SenselessConnectionPublish", "onReleased")
        }
    }

    fun startAdvertise() {
        if (!IoUtils.isTablet()) {
            AppUtils.logWarn("SenselessConnectionPublish", "startSenselessAdvertise failed,reason: current is not pad")
            return
        }
        val accountManager = AccountManager.InstanceHolder.INSTANCE
        if (!accountManager.isAccountLogin) {
            AppUtils.logWarn("SenselessConnectionPublish", "startSenselessAdvertise failed,reason: account is not login")
            return
        }
        // A missing setting reads as 1, so the switch counts as on unless it is stored below 1.
        if (ContentSettingsReader.getInt(AppContext.getContext().contentResolver, "senseless_connection_switch", 1) < 1) {
            AppUtils.logDebug("SenselessConnectionPublish", "startSenselessAdvertise failed,reason: senseless switch is not open")
            return
        }
        if (!IoUtils.isMultiScreenExist()) {
            AppUtils.logWarn("SenselessConnectionPublish", "startSenselessAdvertise, multi screen not exist, return")
            return
        }
        if (DeviceManager.InstanceHolder.instance.onlineDeviceList.size > 0) {
            AppUtils.logDebug("SenselessConnectionPublish", "startSenselessAdvertise failed,reason: device is connected!")
            return
        }
        AppUtils.logDebug("SenselessConnectionPublish", "startSenselessAdvertise")
        val accountVersion = accountManager.accountVersion
        val advertiseParams = AdvertiseParams()
        advertiseParams.accountVersion = accountVersion
        advertiseParams.accountHash = accountManager.accountHash
        // oobkCallback is the field instance, so repeated calls reuse one negotiation callback
        // while each call builds a fresh OobkInitCallback.
        OOBKManager.getInstance().initAsync(AppContext.getContext(), oobkCallback, OobkInitCallback(advertiseParams, this))
    }
}
