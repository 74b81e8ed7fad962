/*
 * Handles the result of a connect-by-MAC request. On failure it logs through the manager and
 * passes the raw framework code to the manager's state callback. It then tells each pending
 * connect callback the code plus 5000, so reason 2 becomes 5002. Success is only logged.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.debug.AppUtils;

public final class ConnectMacListener implements WifiP2pManager.ActionListener {
    public final ONetP2pManager where;

    @Override
    public final void onFailure(int i) {
        ONetP2pManager.logFailure(this.where, i, "QRTrack connectMac onFailure");
        this.where.callback.onStateChanged(i);
        for (ONetP2pManager.ConnectCallback connectCallback : this.where.pendingTasks) {
            connectCallback.onFailure(5000 + i);
        }
    }

    public ConnectMacListener(ONetP2pManager oNetP2pManager) {
        this.where = oNetP2pManager;
    }

    @Override
    public final void onSuccess() {
        AppUtils.logInfo("ONetP2pManager", "QRTrack connect Mac onSuccess");
    }
}
