/*
 * Starts processing the queued link request on the thread that runs this task, with an 18-second
 * timeout armed on the main handler.
 */
package com.oplus.onet.link;

import android.os.RemoteException;

import app.debug.AppUtils;

public final class ProcessLinkTask implements Runnable {
    public final ONetLinkManager linkManager;

    public ProcessLinkTask(ONetLinkManager manager) {
        this.linkManager = manager;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // keeps the RemoteException handler reachable for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            ONetLinkManager manager = this.linkManager;
            // The timeout is posted before processing starts, so it covers the whole of
            // processLinkRequest and fires 18000 ms after posting.
            manager.mainHandler.postDelayed(manager.requestTimeoutRunnable, 18000L);
            ONetLinkManager.processLinkRequest(this.linkManager);
        } catch (RemoteException e) {
            AppUtils.logError("LinkManager", "processLinkInThread: RemoteException ");
        }
    }
}
