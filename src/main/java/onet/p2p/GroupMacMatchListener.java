/*
 * Decides what to do with the current Wi-Fi P2P group while the setup looks for a specific peer. A
 * null group restarts discovery. A group whose owner address nearly matches the setup's targetMac
 * leads to a connection-info query, and any other group is removed before discovery restarts. When
 * the query reports a formed group, the setup's linkHelper is told its device is connected;
 * otherwise the group is removed and discovery restarts.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.debug.AppUtils;

import java.util.Locale;
import java.util.Objects;

public final class GroupMacMatchListener implements WifiP2pManager.GroupInfoListener {
    public final WifiSetupManager setup;

    public GroupMacMatchListener(WifiSetupManager wifiSetupManager) {
        this.setup = wifiSetupManager;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
        if (wifiP2pGroup == null) {
            AppUtils.logDebug("WifiSetupManager", "requestGroupInfo and onGroupInfoAvailable , wifiP2pGroup is null");
            WifiSetupManager.startDiscovery(this.setup);
        } else {
            // Here targetMac holds the group owner's address; with no owner it is null and the
            // match below fails.
            String targetMac = wifiP2pGroup.getOwner() != null ? wifiP2pGroup.getOwner().deviceAddress : null;
            WifiSetupManager wifiSetupManager = this.setup;
            String confirmMac = wifiSetupManager.targetMac;
            Objects.requireNonNull(wifiSetupManager);
            boolean isMacMatched = false;
            // Addresses match when they differ in at most two characters
            if (targetMac != null && targetMac.length() == confirmMac.length()) {
                int differentCount = 0;
                // Lowercasing makes letter case irrelevant: aa:bb:cc:dd:ee:f0 against
                // AA:BB:CC:DD:EE:F2 differs in one position and matches, while strings of unequal
                // length never match.
                String targetLowerCase = confirmMac.toLowerCase(Locale.getDefault());
                String lowerCase = targetMac.toLowerCase(Locale.getDefault());
                for (int i = 0; i < targetLowerCase.length(); i++) {
                    if (targetLowerCase.charAt(i) != lowerCase.charAt(i)) {
                        differentCount++;
                    }
                }
                isMacMatched = differentCount <= 2;
            }
            if (isMacMatched) {
                AppUtils.logDebug("WifiSetupManager", "requestGroupInfo and onGroupInfoAvailable , isMacMatched !");
                ONetP2pManager p2pManager = this.setup.manager;
                WifiP2pManager.ConnectionInfoListener connectionInfoListener = new WifiP2pManager.ConnectionInfoListener() {
                    @Override
                    public final void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
                        AppUtils.logDebug("WifiSetupManager", "requestConnectionInfo and onConnectionInfoAvailable");
                        // Only a formed group counts as connected; a null or unformed reply is
                        // treated like a wrong group.
                        if (wifiP2pInfo != null && wifiP2pInfo.groupFormed) {
                            AppUtils.logDebug("WifiSetupManager", "QrTrack connectP2pByMac and p2p Connection is available " + wifiP2pInfo.toString());
                            WifiSetupManager current = GroupMacMatchListener.this.setup;
                            current.linkHelper.onDeviceConnected(current.device);
                            return;
                        }
                        AppUtils.logDebug("WifiSetupManager", "requestConnectionInfo and onConnectionInfoAvailable,but group not formed!");
                        GroupMacMatchListener.this.setup.removeGroupImpl();
                        WifiSetupManager.startDiscovery(GroupMacMatchListener.this.setup);
                    }
                };
                Objects.requireNonNull(p2pManager);
                AppUtils.logDebug(ONetP2pManager.TAG, "QRTrack requestConnectionInfo");
                // The query goes straight to WifiP2pManager on the manager's channel rather than
                // through sendTask, so it is not queued behind pending tasks.
                p2pManager.p2pManager.requestConnectionInfo(p2pManager.channel, connectionInfoListener);
                return;
            }
            AppUtils.logDebug("WifiSetupManager", "onGroupInfoAvailable, wifiP2pGroup exit, but not target!");
            // Any group not owned by the target is removed before discovery restarts.
            this.setup.removeGroupImpl();
            WifiSetupManager.startDiscovery(this.setup);
        }
    }
}
