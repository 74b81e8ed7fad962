/*
 * Sets up the ONetAccessoryManager singleton for a link manager and then tells the client it is
 * ready. The accessory channel is set up first with the manager's accessory callback. The P2P
 * manager is set up second with the manager's connect callback, which is also stored as
 * p2pListener. onLinkManagerReady is called only after both are done.
 */
package com.oplus.onet.link;

import android.content.Context;
import android.os.RemoteException;

import app.debug.AppUtils;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.P2pManagerCallback;

public final class InitManagerTask implements Runnable {
    public final ONetLinkManager linkManager;
    public final Context context;
    public final ILinkManager callback;

    public InitManagerTask(ONetLinkManager manager, Context context, ILinkManager iLinkManager) {
        this.linkManager = manager;
        this.context = context;
        this.callback = iLinkManager;
    }

    @Override // java.lang.Runnable
    public void run() {
        ONetLinkManager manager = this.linkManager;
        Context context = this.context;
        ILinkManager iLinkManager = this.callback;
        ONetAccessoryManager.getInstance().initAccessoryChannel(context, manager.accessoryCallback);
        ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
        accessoryManager.initP2pManager(context, accessoryManager.p2pListener = manager.connectCallback, new P2pManagerCallback());
        try {
            // A RemoteException is only logged; the setup done above stays in place.
            iLinkManager.onLinkManagerReady();
        } catch (RemoteException e) {
            AppUtils.logError("LinkManager", "CentralManager initialized exception");
        }
    }
}
