/*
 * Central-manager callback that starts pairing with one device once the central manager has
 * initialised, using a caller-supplied PairSetting. It matches PairDeviceCallback except for that
 * extra argument. Init runs the shared initialised handler and then CentralManager.startPair with
 * the setting, device and pair callback, logging and swallowing any DiscoveryException. Release is
 * forwarded with the stored context to the shared release handler.
 */
package com.oplus.onet.manager;

import android.content.Context;

import app.debug.AppUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IPairCallback;

public final class PairSettingCallback implements com.heytap.accessory.discovery.IManagerCallback {
    public final ONetAccessoryManager manager;
    public final com.heytap.accessory.bean.PairSetting pairSetting;
    public final com.heytap.accessory.bean.DeviceInfo deviceInfo;
    public final com.heytap.accessory.discovery.IPairCallback pairCallback;
    public final Context context;

    @Override
    public final void onInited() {
        AppUtils.logDebug("AccessoryManager", "pairDv: Central manager connected");
        // The shared handler runs before pairing starts, so manager state is updated even when
        // startPair then fails.
        ONetAccessoryManager.handleCentralManagerInitialized(this.manager);
        try {
            // The PairSetting is passed through as given; this class neither checks nor changes
            // it.
            CentralManager.getInstance().startPair(this.pairSetting, this.deviceInfo, this.pairCallback);
        } catch (final com.heytap.accessory.bean.DiscoveryException ex) {
            AppUtils.logError("AccessoryManager", "startPair exception, e=" + ex.getLocalizedMessage());
        }
    }

    @Override
    public final void onReleased() {
        AppUtils.logDebug("AccessoryManager", "pairDv: Central manager disconnected");
        ONetAccessoryManager.handleCentralManagerReleased(this.manager, this.context);
    }

    public PairSettingCallback(final ONetAccessoryManager manager, final PairSetting pairSetting, final DeviceInfo deviceInfo,
            final IPairCallback pairCallback, final Context context) {
        this.manager = manager;
        this.pairSetting = pairSetting;
        this.deviceInfo = deviceInfo;
        this.pairCallback = pairCallback;
        this.context = context;
    }
}
