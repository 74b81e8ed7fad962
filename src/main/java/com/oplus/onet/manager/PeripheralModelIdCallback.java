/*
 * Peripheral-manager callback that, once the manager initialises, saves a primary and a secondary
 * model id into PeripheralManager, converting both from hex strings to bytes. Release is forwarded
 * to the ONetAccessoryManager's peripheralManagerCallback listener when one is set, the same way
 * ResponseConnectCallback forwards it.
 */
package com.oplus.onet.manager;

import app.codec.HexUtils2;
import app.debug.AppUtils;

import com.heytap.accessory.discovery.PeripheralManager;

public final class PeripheralModelIdCallback implements com.heytap.accessory.discovery.IManagerCallback {
    public final ONetAccessoryManager manager;
    public final String modelId;
    public final String secondaryModelId;

    @Override
    public final void onInited() {
        AppUtils.logDebug("AccessoryManager", "savePeripheralModelId onInited");
        // The hex conversion runs on every init, so the stored strings are decoded again each time
        // the manager initialises.
        PeripheralManager.getInstance().saveModelId(HexUtils2.hexToBytes(this.modelId), HexUtils2.hexToBytes(this.secondaryModelId));
    }

    @Override
    public final void onReleased() {
        AppUtils.logDebug("AccessoryManager", "savePeripheralModelId, onReleased");
        // The listener is read at release time rather than at construction, so a listener set
        // later is still notified.
        final InitListener peripheralManagerCallback = this.manager.peripheralManagerCallback;
        if (peripheralManagerCallback != null) {
            // When no listener is set, the release is dropped.
            peripheralManagerCallback.onReleased2();
        }
    }

    public PeripheralModelIdCallback(final ONetAccessoryManager manager, final String modelId, final String secondaryModelId) {
        this.manager = manager;
        this.modelId = modelId;
        this.secondaryModelId = secondaryModelId;
    }
}
