/*
 * Manager callback for the P2P manager that only logs its init and release events; it keeps no
 * state and triggers no further work.
 */
package com.oplus.onet.manager;

import app.debug.AppUtils;

public final class P2pManagerCallback implements com.heytap.accessory.discovery.IManagerCallback {
    @Override
    public final void onInited() {
        AppUtils.logInfo("AccessoryManager", "ONET_TRACK, initP2pManager onInited");
    }

    @Override
    public final void onReleased() {
        AppUtils.logInfo("AccessoryManager", "ONET_TRACK, initP2pManager onReleased");
    }
}
