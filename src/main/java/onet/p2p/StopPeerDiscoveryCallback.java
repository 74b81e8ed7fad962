/*
 * Receives the outcome of a stop-discovery request posted by WifiSetupManager.stopPeerDiscovery,
 * which creates a new instance for each request. A failure is logged as an error with its reason
 * code, success and group-state reports are logged at debug level, and any peer list is dropped.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pDeviceList;

import app.debug.AppUtils;

@SuppressWarnings("checkstyle:MissingJavadocMethodCheck")
public class StopPeerDiscoveryCallback implements ONetP2pManager.DiscoveryCallback {

    /**
     * Peers reported while discovery is being stopped are ignored, so no connect is started from
     * here.
     */
    @Override
    public void onPeersFound(WifiP2pDeviceList peers) {

    }

    @Override
    public void onFailure(int reason) {
        AppUtils.logError("WifiSetupManager", "QRTrack stopPeerDiscovery failed, code: " + reason);
    }

    @Override
    public void onSuccess() {
        AppUtils.logDebug("WifiSetupManager", "QRTrack stopPeerDiscovery  onSuccess ");
    }

    @Override
    public void onGroupState(boolean enabled) {
        AppUtils.logDebug("WifiSetupManager", "QRTrack stopPeerDiscovery  onEnabled ");
    }
}
