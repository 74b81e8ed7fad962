/*
 * Central-manager callback that starts pairing with one device as soon as the central manager is
 * initialised. Init first goes through ONetAccessoryManager's shared initialised handler. It then
 * calls CentralManager.startPair with the stored device and pair callback. A DiscoveryException
 * there is logged and swallowed, so onInited never throws it. Release goes to the shared release
 * handler with the stored context.
 */
package com.oplus.onet.manager;

import android.content.Context;

import app.debug.AppUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IPairCallback;

public final class PairDeviceCallback implements com.heytap.accessory.discovery.IManagerCallback {
    public final ONetAccessoryManager manager;
    public final com.heytap.accessory.bean.DeviceInfo deviceInfo;
    public final com.heytap.accessory.discovery.IPairCallback pairCallback;
    public final Context context;

    @Override
    public final void onInited() {
        AppUtils.logDebug("AccessoryManager", "pairDv: Central manager connected");
        ONetAccessoryManager.handleCentralManagerInitialized(this.manager);
        try {
            // This overload takes no PairSetting; PairSettingCallback is the variant that passes
            // one explicitly.
            CentralManager.getInstance().startPair(this.deviceInfo, this.pairCallback);
        } catch (final com.heytap.accessory.bean.DiscoveryException ex) {
            AppUtils.logError("AccessoryManager", "startPair exception, e=" + ex.getLocalizedMessage());
        }
    }

    @Override
    public final void onReleased() {
        AppUtils.logDebug("AccessoryManager", "pairDv: Central manager disconnected");
        ONetAccessoryManager.handleCentralManagerReleased(this.manager, this.context);
    }

    public PairDeviceCallback(final ONetAccessoryManager manager, final DeviceInfo deviceInfo, final IPairCallback pairCallback,
            final Context context) {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
        this.pairCallback = pairCallback;
        this.context = context;
    }
}
