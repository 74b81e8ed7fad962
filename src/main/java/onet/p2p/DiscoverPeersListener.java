/*
 * Relays the result of starting peer discovery to the manager's discovery listener. On failure it
 * passes the raw framework code and then drops the listener. On success it forwards only if a
 * listener is set.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.debug.AppUtils;

public final class DiscoverPeersListener implements WifiP2pManager.ActionListener {
    public final ONetP2pManager where;

    @Override
    public final void onFailure(int i) {
        ONetP2pManager.logFailure(this.where, i, "discoverPeers onFailure ");
        // A null listener or an exception thrown by the listener is caught and printed, so the
        // field below is still cleared.
        try {
            this.where.discoverListener.onFailure(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once this is cleared, a later success or group-state report finds null and is skipped.
        this.where.discoverListener = null;
    }

    public DiscoverPeersListener(ONetP2pManager oNetP2pManager) {
        this.where = oNetP2pManager;
    }

    @Override
    public final void onSuccess() {
        AppUtils.logInfo("ONetP2pManager", "discoverPeers onSuccess");
        if (this.where.discoverListener != null) {
            this.where.discoverListener.onSuccess();
        }
    }
}
