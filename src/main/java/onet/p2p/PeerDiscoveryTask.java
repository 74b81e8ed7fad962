/*
 * Runs a peer-discovery step on a WifiSetupManager, chosen by mode. Mode 0 calls
 * discoverPeersImpl(true). Any other mode counts as the first attempt: it sets discoverRetries to
 * 1, schedules message 4 on the owner's handler 6000 ms later, and then calls
 * discoverPeersImpl(false).
 */
package onet.p2p;

import app.debug.AppUtils;

import java.util.Objects;

public final class PeerDiscoveryTask implements Runnable {
    public final int mode;
    public final WifiSetupManager owner;

    public PeerDiscoveryTask(WifiSetupManager wifiSetupManager, int mmode) {
        this.mode = mmode;
        this.owner = wifiSetupManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                this.owner.discoverPeersImpl(true);
                return;
            default: {
                WifiSetupManager owner = this.owner;
                Objects.requireNonNull(owner);
                AppUtils.logDebug("WifiSetupManager", "discoverPeer first time");
                owner.discoverRetries = 1;
                owner.handler.sendEmptyMessageDelayed(4, 6000L);
                owner.discoverPeersImpl(false);
                return;
            }
        }
    }
}
