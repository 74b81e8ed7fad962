/*
 * Central-manager callback that runs a LAN cached-IP lookup for one device once the central
 * manager is up. On init it first lets ONetAccessoryManager record the initialisation. It then
 * asks CentralManager for the cached IP of the stored device id and routes the answer to the
 * stored callback. A DiscoveryException from that request is logged and not rethrown. Release is
 * forwarded with the stored context to the shared release handler.
 */
package com.oplus.onet.manager;

import android.content.Context;

import app.debug.AppUtils;

import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.ILanCacheIpCallback;

public final class DirectPairApCallback implements com.heytap.accessory.discovery.IManagerCallback {
    public final ONetAccessoryManager manager;
    public final String deviceId;
    public final com.heytap.accessory.discovery.ILanCacheIpCallback lanCacheIpCallback;
    public final Context context;

    @Override
    public final void onInited() {
        AppUtils.logDebug("AccessoryManager", "directPairApDv: Central manager connected");
        ONetAccessoryManager.handleCentralManagerInitialized(this.manager);
        try {
            // This runs after the shared initialised handler, so the manager state is updated even
            // if the lookup then throws.
            CentralManager.getInstance().getLanCacheIp(this.deviceId, this.lanCacheIpCallback);
        } catch (final com.heytap.accessory.bean.DiscoveryException ex) {
            AppUtils.logError("AccessoryManager", "directPairApDv exception, e=" + ex.getLocalizedMessage());
        }
    }

    @Override
    public final void onReleased() {
        AppUtils.logDebug("AccessoryManager", "directPairApDv: Central manager disconnected");
        ONetAccessoryManager.handleCentralManagerReleased(this.manager, this.context);
    }

    public DirectPairApCallback(final ONetAccessoryManager manager, final String deviceId,
            final ILanCacheIpCallback lanCacheIpCallback, final Context context) {
        this.manager = manager;
        this.deviceId = deviceId;
        this.lanCacheIpCallback = lanCacheIpCallback;
        this.context = context;
    }
}
