/*
 * Handles the result of stopping peer discovery. Success is only logged. Failure is logged, then
 * forwarded to the discovery listener with the code plus 5000, and the listener is dropped.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.debug.AppUtils;

public final class StopPeerDiscoveryListener implements WifiP2pManager.ActionListener {
    public final ONetP2pManager where;

    @Override
    public final void onFailure(int i) {
        ONetP2pManager.logFailure(this.where, i, "stopPeerDiscovery onFailure ");
        try {
            // A null listener makes this call throw, so the assignment below is skipped and the
            // exception is logged. The field ends up null in either case.
            this.where.discoverListener.onFailure(5000 + i);
            this.where.discoverListener = null;
        } catch (Exception e) {
            AppUtils.logDebug("ONetP2pManager", e.toString());
        }
    }

    public StopPeerDiscoveryListener(ONetP2pManager oNetP2pManager) {
        this.where = oNetP2pManager;
    }

    @Override
    public final void onSuccess() {
        AppUtils.logInfo("ONetP2pManager", "stopPeerDiscovery onSuccess");
    }
}
