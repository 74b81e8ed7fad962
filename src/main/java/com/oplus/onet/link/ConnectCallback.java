/*
 * Receives the result of the P2P GO message fetch started by ConnectRunnable. Success stores a new
 * P2pController on the link manager, stamped with elapsedRealtime and the runnable's connect type.
 * Failure reports error -28 with 50 for the runnable's device through its link request's connect
 * callback.
 */
package com.oplus.onet.link;

import android.os.SystemClock;

import app.debug.AppUtils;
import app.nearby.P2pController;

public final class ConnectCallback implements LinkResultCallback {
    public final ConnectRunnable connectRunnable;

    public ConnectCallback(final ConnectRunnable runnable) {
        connectRunnable = runnable;
    }

    @Override
    public void onSuccess() {
        AppUtils.logDebug("LinkManager", "onSuccess");
        connectRunnable.manager.connectionCallback = new P2pController(SystemClock.elapsedRealtime(), connectRunnable.mConnectType);
        AppUtils.logDebug("LinkManager", "onSuccess BTP2PCachedDataBean: " + connectRunnable.manager.connectionCallback);
    }

    @Override
    public void onError(int errorCode) {
        logging.ErrorLogger.logWarn("onError errorCode ", errorCode, "LinkManager");
        connectRunnable.manager.reportConnectError(connectRunnable.device,
            connectRunnable.linkRequest.mConnectCallback, -28, 50);
    }
}
