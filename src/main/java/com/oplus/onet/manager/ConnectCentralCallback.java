/*
 * Central-manager callback that logs each lifecycle event and hands it to the static
 * ONetAccessoryManager handlers, passing along the manager and context captured at construction.
 */
package com.oplus.onet.manager;

import android.content.Context;

import app.debug.AppUtils;

public final class ConnectCentralCallback implements com.heytap.accessory.discovery.IManagerCallback {
    public final ONetAccessoryManager manager;
    public final Context context;

    @Override
    public final void onInited() {
        AppUtils.logDebug("AccessoryManager", "connectCentralManager.onInited() +++");
        ONetAccessoryManager.handleCentralManagerInitialized(this.manager);
    }

    @Override
    public final void onReleased() {
        AppUtils.logDebug("AccessoryManager", "connectCentralManager.onReleased() +++");
        // Only the release handler takes the context, so the context is kept solely for this call.
        ONetAccessoryManager.handleCentralManagerReleased(this.manager, this.context);
    }

    public ConnectCentralCallback(final ONetAccessoryManager manager, final Context context) {
        this.manager = manager;
        this.context = context;
    }
}
