/*
 * Runnable that either sets up the accessory channel (mode 0) or initializes the central manager
 * (any other mode) on the shared manager, using the application context; it does the work on
 * whichever thread runs it.
 */
package com.oplus.onet.manager;

import app.codec.AppContext;

public final class AccessoryTask implements Runnable {
    public final int mode;

    public final ONetAccessoryManager accessoryManager;

    public AccessoryTask(ONetAccessoryManager manager, int mode) {
        this.mode = mode;
        this.accessoryManager = manager;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                accessoryManager.initAccessoryChannel(AppContext.getContext(), accessoryManager.channelCallback);
                break;
            default:
                accessoryManager.initCentralManager(AppContext.getContext());
                break;
        }
    }
}
