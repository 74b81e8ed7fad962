/*
 * Handles the result of a connect-by-ssd request. On failure it logs through the manager and gives
 * every pending connect callback the framework code plus 5000. Unlike the MAC path, it does not
 * notify the state callback. Success is only logged.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.debug.AppUtils;

public final class ConnectSsdListener implements WifiP2pManager.ActionListener {
    public final ONetP2pManager where;

    @Override
    public final void onFailure(int i) {
        ONetP2pManager.logFailure(this.where, i, "QRTrack connect ssd onFailure ");
        for (ONetP2pManager.ConnectCallback connectCallback : this.where.pendingTasks) {
            connectCallback.onFailure(5000 + i);
        }
    }

    public ConnectSsdListener(ONetP2pManager oNetP2pManager) {
        this.where = oNetP2pManager;
    }

    @Override
    public final void onSuccess() {
        AppUtils.logInfo("ONetP2pManager", "QRTrack connect ssd onSuccess");
    }
}
