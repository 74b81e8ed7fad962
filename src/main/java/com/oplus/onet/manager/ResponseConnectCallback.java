/*
 * Peripheral-manager callback that answers a pending connection request once the manager is
 * initialised, sending the stored device and response code to PeripheralManager.responseConnect. A
 * DiscoveryException from that call is logged and not rethrown. Release goes to the accessory
 * manager's peripheralManagerCallback, if one is set.
 */
package com.oplus.onet.manager;

import app.debug.AppUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.discovery.PeripheralManager;

public final class ResponseConnectCallback implements com.heytap.accessory.discovery.IManagerCallback {
    public final ONetAccessoryManager manager;
    public final com.heytap.accessory.bean.DeviceInfo deviceInfo;
    /**
     * Passed through unchanged; this class gives its values no meaning of its own.
     */
    public final int responseCode;

    @Override
    public final void onInited() {
        try {
            PeripheralManager.getInstance().responseConnect(this.deviceInfo, this.responseCode);
        } catch (final com.heytap.accessory.bean.DiscoveryException ex) {
            AppUtils.logError("AccessoryManager", "initAsync exception, e=" + ex.getLocalizedMessage());
        }
    }

    @Override
    public final void onReleased() {
        // Read at release time rather than at construction, so a listener assigned later is still
        // notified; a null listener means the release is dropped.
        final InitListener peripheralManagerCallback = this.manager.peripheralManagerCallback;
        if (peripheralManagerCallback != null) {
            peripheralManagerCallback.onReleased2();
        }
    }

    public ResponseConnectCallback(final ONetAccessoryManager manager, final DeviceInfo deviceInfo, final int responseCode) {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
        this.responseCode = responseCode;
    }
}
