/*
 * Runnable that P2pGroupManager.onPeersDiscoveryEnabled posts to the manager's handler. It
 * forwards the discovery on/off flag to the manager's discovery listener as a group-state report.
 * The listener is read when the task runs, not when it is posted, so one cleared in between makes
 * the task only log a warning.
 */
package onet.p2p;

import app.debug.AppUtils;

import java.util.Objects;

public final class DiscoveryEnableTask implements Runnable {
    public final boolean enable;
    public final ONetP2pManager manager;

    @Override
    public final void run() {
        ONetP2pManager oNetP2pManager = this.manager;
        boolean z = this.enable;
        Objects.requireNonNull(oNetP2pManager);
        AppUtils.logDebug("ONetP2pManager", "discovery enable " + z);
        if (oNetP2pManager.discoverListener == null) {
            AppUtils.logWarn("ONetP2pManager", "Discovery Listener is Empty.");
            return;
        }
        // Exceptions from the listener are printed and swallowed, so they do not propagate out of
        // run().
        try {
            oNetP2pManager.discoverListener.onGroupState(z);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DiscoveryEnableTask(ONetP2pManager oNetP2pManager, boolean z) {
        this.manager = oNetP2pManager;
        this.enable = z;
    }
}
