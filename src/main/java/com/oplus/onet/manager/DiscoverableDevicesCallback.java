/*
 * Serves as the central-manager init callback for enableDiscoverability2. Once the manager
 * connects, it passes every entry of the shared device-type map to
 * DiscoverabilityConsumer.INSTANCE; a disconnect is only logged.
 */
package com.oplus.onet.manager;

import com.heytap.accessory.discovery.IManagerCallback;
import app.debug.AppUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class DiscoverableDevicesCallback implements IManagerCallback {
    public final ConcurrentHashMap deviceTypes;

    public DiscoverableDevicesCallback(ConcurrentHashMap map)
    {
        deviceTypes = map;
    }

    @Override
    public void onInited() {
        AppUtils.logDebug("AccessoryManager",
                "enableDiscoverability: Central manager connected");
        deviceTypes.forEach(DiscoverabilityConsumer.INSTANCE);
    }

    @Override
    public void onReleased() {
        AppUtils.logDebug("AccessoryManager",
                "enableDiscoverability: Central manager disconnected");
    }
}
