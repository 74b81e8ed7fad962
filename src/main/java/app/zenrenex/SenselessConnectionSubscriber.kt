/*
 * Once OOBK initialisation completes, builds and submits a senseless link request for the device
 * given at construction. It sets connection type 32 on both the option and the device, and marks
 * the request senseless through an extras flag. The request is checked against link manager client
 * -2 before anything is sent, and a nonzero error code stops the connect. Daily connect statistics
 * are saved in the background only if none were recorded today.
 */
package app.zenrenex

import android.os.Bundle
import android.os.RemoteException
import com.heytap.accessory.bean.DeviceInfo
import com.heytap.accessory.discovery.IManagerCallback
import com.oplus.onet.callback.ILinkManager
import com.oplus.onet.device.ONetInternalDevice
import com.oplus.onet.link.LinkRequest
import com.oplus.onet.link.ONetConnectOption
import com.oplus.onet.link.ONetLinkManager
import app.codec.AppContext
import app.codec.BackgroundExecutor
import app.nearby.DeviceManager
import app.debug.AppUtils
import stats.ConnectStats

class SenselessConnectionSubscriber : IManagerCallback {
    val device: ONetInternalDevice<DeviceInfo>

    constructor(device: ONetInternalDevice<DeviceInfo>) {
        this.device = device
    }

    override fun onInited() {
        AppUtils.logDebug("SenselessConnectionSubscribe", "OOBK has init, do SenselessConnect.")
        val connectOption = ONetConnectOption()
        connectOption.setConnectionType(32)
        connectOption.setChannelType(0)
        val linkManager = ONetLinkManager.InstanceHolder.INSTANCE
        val device = this.device
        val deviceManager = DeviceManager.InstanceHolder.instance
        // Any artificial state is cleared before the device's connect type is changed.
        deviceManager.clearArtificialState(device)
        device.setConnectType(32)
        val extraData = Bundle()
        extraData.putBoolean("onet_connect_is_senseless", true)
        connectOption.setExtraData(extraData)
        // The callback registered for client -2 may be null, and it is passed into the request as
        // it is.
        val connectCallback: ILinkManager? = linkManager.linkManagers[-2]
        val errCode = linkManager.checkLinkRequest(-2, connectOption, device.deviceType)
        if (errCode != 0) {
            logging.ErrorLogger.logWarn("senselessConnect  errCode=", errCode, "LinkManager")
            return
        }
        AppUtils.logDebug("LinkManager", "track_senseless LinkRequest interDv =$device")
        if (!ConnectStats.isRecordedToday("onet_daily_connect_count")) {
            BackgroundExecutor.execute { ConnectStats.saveConnectStatsInfo(device) }
        }
        val builder = LinkRequest.LinkRequestBuilder()
        builder.mContext = AppContext.getContext()
        builder.mRequestType = 0
        builder.mDevice = device
        builder.mConnectOption = connectOption
        builder.mClientId = -2
        builder.mClientName = "senseless_connection"
        builder.mConnectCallback = connectCallback
        val linkRequest = builder.build()
        val oldFlags = linkRequest.mFlags
        // The value 2 is OR-ed in so flags the builder already set are kept; for example, 1
        // becomes 3.
        linkRequest.mFlags = oldFlags or 2
        try {
            linkManager.produceLinkRequest2(linkRequest)
        } catch (e: RemoteException) {
            AppUtils.logError("LinkManager", "senselessConnect RemoteException ")
        }
    }

    override fun onReleased() {
        AppUtils.logDebug("SenselessConnectionSubscribe", "OOBK onReleased.")
    }
}
