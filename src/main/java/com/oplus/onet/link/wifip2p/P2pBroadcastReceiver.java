/*
 * Turns Wi-Fi P2P system broadcasts, plus one vendor failure broadcast, into calls on the P2P
 * group manager and the link manager. onReceive drops intents with no action or no listener. It
 * maps the action string to a small code and then reads that action's extras: state, peer list,
 * connection info, discovery state or none. Each branch casts the stored listener to
 * P2pGroupManager, so the listener must be one. Any exception thrown while handling an action,
 * including a failed cast, is caught and logged, so the receiver never throws.
 */
package com.oplus.onet.link.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import com.oplus.onet.link.ONetLinkManager;

import java.util.Collection;

import app.debug.AppUtils;
import logging.ErrorLogger;
import onet.p2p.P2pChannelListener;
import onet.p2p.ONetP2pManager;
import onet.p2p.P2pGroupManager;
import util.P2pUtils;

public class P2pBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "P2pBroadcastReceiver";
    /**
     * Set once in the constructor; onReceive checks it for null on each broadcast and casts it to
     * P2pGroupManager in every branch except the failure event.
     */
    public P2pChannelListener listener;

    public P2pBroadcastReceiver(P2pChannelListener channelListener) {
        this.listener = channelListener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            AppUtils.logError(TAG, "P2pBroadcastReceiver onReceive, but action is null ");
            return;
        }
        if (this.listener == null) {
            AppUtils.logError(TAG, "P2pBroadcastReceiver onReceive, but P2pActionListener is null");
            return;
        }
        try {
            // 65535 is the "no match" code; an action outside the five known strings leaves it
            // unchanged, so none of the branches below runs and the broadcast is ignored.
            char actionType = 65535;
            // Each case value is the String hash code of its action, and the equals call inside
            // guards against a different string with the same hash.
            switch (action.hashCode()) {
                case -1772632330:
                    if (action.equals("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")) {
                        actionType = 2;
                        break;
                    }
                    break;
                case -1394739139:
                    if (action.equals("android.net.wifi.p2p.PEERS_CHANGED")) {
                        actionType = 1;
                        break;
                    }
                    break;
                case -1331207498:
                    if (action.equals("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE")) {
                        actionType = 3;
                        break;
                    }
                    break;
                case 398345372:
                    if (action.equals("com.oplus.P2P_FAIL_EVENT")) {
                        actionType = 4;
                        break;
                    }
                    break;
                case 1695662461:
                    if (action.equals("android.net.wifi.p2p.STATE_CHANGED")) {
                        actionType = 0;
                        break;
                    }
                    break;
            }
            if (actionType == 0) {
                int state = intent.getIntExtra("wifi_p2p_state", -1);
                // Defaults to -1 when the extra is absent, so a missing state reports disabled; 2
                // is the framework's enabled value.
                boolean isP2pEnabled = state == 2;
                AppUtils.logDebug(TAG, "WIFI_P2P_STATE_CHANGED_ACTION state: " + state + ", enabled: " + isP2pEnabled);
                ((P2pGroupManager) this.listener).onP2pStateReport(isP2pEnabled);
            } else if (actionType == 1) {
                WifiP2pDeviceList peers = intent.getParcelableExtra("wifiP2pDeviceList");
                // A null device list is treated as zero devices for the log, but the original,
                // possibly null, list is still what gets posted below.
                Collection<WifiP2pDevice> refreshedPeers = peers == null ? null : peers.getDeviceList();
                int deviceSize = refreshedPeers == null ? 0 : refreshedPeers.size();
                AppUtils.logDebug(TAG, "WIFI_P2P_PEERS_CHANGED_ACTION deviceSize: " + deviceSize);
                P2pGroupManager groupManager = (P2pGroupManager) this.listener;
                // Peer updates are forwarded only while the group manager's status is 5 and it has
                // a group listener; otherwise they are only logged.
                if (groupManager.status == 5) {
                    P2pGroupManager.GroupListener groupCallback = groupManager.listener;
                    if (groupCallback != null) {
                        ONetP2pManager peerHandler = (ONetP2pManager) groupCallback;
                        // The listener must be an ONetP2pManager; the dispatch task runs later on
                        // that manager's handler thread rather than on the broadcast thread.
                        peerHandler.handler.post(new com.heytap.accessory.stream.StreamDispatchTask(peerHandler, peers, 3));
                    }
                }
            } else if (actionType == 2) {
                WifiP2pInfo p2pInfo = intent.getParcelableExtra("wifiP2pInfo");
                WifiP2pGroup group = intent.getParcelableExtra("p2pGroupInfo");
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                // A missing NetworkInfo counts as not connected.
                boolean connected = networkInfo != null && networkInfo.isConnected();
                // Used only for the log line; the group manager receives the raw info and group
                // objects.
                int deviceSize2 = P2pUtils.getDeviceSize(connected, p2pInfo, group);
                StringBuilder sb = new StringBuilder();
                sb.append("WIFI_P2P_CONNECTION_CHANGED_ACTION connected: ");
                sb.append(connected ? "true" : "false");
                sb.append(", go: ");
                // Logs "false" for the group-owner flag when the info extra is absent, instead of
                // failing.
                sb.append(p2pInfo == null ? "false" : Boolean.valueOf(p2pInfo.isGroupOwner));
                sb.append(", deviceSize: ");
                sb.append(deviceSize2);
                AppUtils.logDebug(TAG, sb.toString());
                ((P2pGroupManager) this.listener).onConnectionChanged(connected, p2pInfo, group);
            } else if (actionType == 3) {
                // Defaults to 1 when the extra is missing, so only an explicit 2 reports discovery
                // as running.
                boolean discoveryPeer = intent.getIntExtra("discoveryState", 1) == 2;
                AppUtils.logDebug(TAG, "EVENT_RCV_WIFI_P2P_DISCOVERY_CHANGED_ACTION discoveryPeer: " + discoveryPeer);
                ((P2pGroupManager) this.listener).onPeersDiscoveryEnabled(discoveryPeer);
            } else if (actionType == 4) {
                AppUtils.logDebug(TAG, "P2P_FAIL_EVENT");
                // Goes straight to the link manager singleton, bypassing the listener.
                ONetLinkManager.InstanceHolder.INSTANCE.handleP2pFailBeforeTimeout();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex, logging.ErrorLogger.newBuilder("P2pBroadcastReceiver onReceive err "), TAG);
        }
    }
}
