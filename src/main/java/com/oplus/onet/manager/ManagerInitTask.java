package com.oplus.onet.manager;

import app.codec.AppContext;

/**
 * Background initialisation of the accessory manager's services. Kind 1 (queued by the
 * constructor): the central manager. Kind 0 (queued when the channel service is not bound): the
 * logical channel service again, with the channel callback already registered.
 */
public final class ManagerInitTask implements Runnable {
    public final ONetAccessoryManager manager;
    public final int kind;

    public ManagerInitTask(ONetAccessoryManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            manager.initCentralManager(AppContext.getContext());
        } else {
            manager.initAccessoryChannel(AppContext.getContext(), manager.channelCallback);
        }
    }
}
