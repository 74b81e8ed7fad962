/*
 * Handles one peer event for DbrProtocolManager as a Runnable: kind 0 is a disconnect and any
 * other kind a hello. A disconnect resolves the peer's real onetId from the device id bound on its
 * protocol, then merges the neighbor base with a DisconnectEventCallback. A hello merges the peer
 * into the neighbor base and reports the connection. For a peer whose MPR mode is not 0, it also
 * builds a topology sync message and sends it over the adaptive protocol id. All state read or
 * changed belongs to the shared protocol manager and its topology handler.
 */
package com.oplus.onet.dbr;

import android.text.TextUtils;

import app.debug.AppUtils;
import app.debug.DebugFormatter;
import metrics.MetricsTracker;
import topology2.RouterSetData;
import topology2.TopologyBase;
import topology2.TopologyProperty;
import topology2.TopologySetData;

import java.util.concurrent.ConcurrentHashMap;

public final class DbrEventTask implements Runnable {
    /**
     * 0 selects the disconnect path; every other value runs the hello path.
     */
    public final int kind;
    public final DbrProtocolManager protocolManager;
    public final DbrDevice peerDevice;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DbrProtocolManager dbrProtocolManager2 = this.protocolManager;
                DbrDevice dbrDevice2 = this.peerDevice;
                AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "handleDisconnectEvent, incoming info=" + dbrDevice2.toString());

                int protocol2 = dbrDevice2.getProtocol();
                // The disconnect path keys on the id bound for the event's protocol, not on
                // getOnetId(); resolveOnetId turns it into the onetId handed to the callback.
                String confirmedOnetId = dbrDevice2.getDeviceIdBond(protocol2);
                int peerLinkType2 = dbrDevice2.getLinkType();

                String realOnetId = dbrProtocolManager2.topologyHandler.resolveOnetId(confirmedOnetId, protocol2);

                DisconnectEventCallback dbrRoutingAction = new DisconnectEventCallback(dbrProtocolManager2, dbrDevice2, realOnetId, peerLinkType2);
                // The merge flags here are false, true, against true, false on the hello path.
                dbrProtocolManager2.mergeNeighborBase(dbrDevice2, false, true, dbrRoutingAction);
                return;
            }

            default: {
                DbrProtocolManager dbrProtocolManager = this.protocolManager;
                DbrDevice dbrDevice = this.peerDevice;

                AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK",
                        "handle hello Event, incoming info=" + dbrDevice.toString());
                String peerOnetId = dbrDevice.getOnetId();
                int peerLinkType = dbrDevice.getLinkType();

                // A hello without an onetId is dropped before anything is recorded or merged.
                if (TextUtils.isEmpty(peerOnetId)) {
                    AppUtils.logError("DBR_DbrProtocolManager", "handleHelloEvent, but peer onetId is null");
                    return;
                }

                MetricsTracker.record(DebugFormatter.formatString(peerOnetId));

                dbrProtocolManager.mergeNeighborBase(dbrDevice, true, false, new MergeNeighborCallback());

                // Peer MPR mode 0: only the connection result is reported; no topology message is
                // built or sent.
                if (dbrDevice.getMprMode() == 0) {
                    AppUtils.logDebug("DBR_DbrProtocolManager", "Current device is NonMPR and Peer device is NonMPR,");

                    dbrProtocolManager.offerConnectionResult(peerOnetId, true, peerLinkType);
                } else {
                    String nextHop = null;
                    RouterSetData routerSetData = dbrProtocolManager.topologyHandler.listener.routerSetDataByName.get(peerOnetId);

                    if (routerSetData != null) {
                        nextHop = routerSetData.nextHop;
                    }
                    // The peer already has a route with a next hop, which this code treats as a
                    // circle. That case sends a sync carrying only the new single edge; otherwise
                    // the sync is built with a null edge map.
                    boolean hasLoop = !TextUtils.isEmpty(nextHop);

                    byte[] singleMsg;
                    String adaptiveProtocolId;
                    if (hasLoop) {
                        AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK",
                                "handleHelloEvent with circle, generate sync-topology pair!");
                        dbrProtocolManager.topologyHandler.handleHello(dbrDevice);
                        TopologyBase topologyBase = dbrProtocolManager.topologyHandler.topologyBase;

                        String onetId = dbrDevice.getOnetId();
                        String deviceName = dbrDevice.getDeviceName();
                        int peerMprMode = dbrDevice.getMprMode();
                        int linkType = dbrDevice.getLinkType();
                        int linkCost = dbrDevice.getLinkCost();
                        int protocol = dbrDevice.getProtocol();
                        // Topology of the single edge between the local device and the peer
                        ConcurrentHashMap<String, TopologySetData> topologyMap = new ConcurrentHashMap<>();
                        // The local side of the edge is added only when the local MPR mode is 1.
                        // It updates mLocalTopologySetData, adding a new property or calling
                        // addEdgeInfo on the existing one, and enters the map under the local
                        // onetId.
                        if (topologyBase.mLocalMprMode == 1) {
                            TopologySetData localEdge = new TopologySetData();
                            TopologyProperty property = topologyBase.mLocalTopologySetData.getTopologyProperty(onetId);
                            if (property == null) {
                                property = new TopologyProperty(linkCost, linkType, peerMprMode, deviceName, protocol);
                                topologyBase.mLocalTopologySetData.addTopologyProperty(onetId, property);
                            } else {
                                property.addEdgeInfo(linkCost, linkType, deviceName, protocol);
                            }
                            localEdge.addTopologyProperty(onetId, property);
                            topologyMap.put(topologyBase.mLocalOnetId, localEdge);
                        }
                        // The peer side is added only when the peer MPR mode is 1. The edge toward
                        // the local device is stored in the peer's mTopologyTable entry, which is
                        // created if missing, and enters the map under the peer's onetId. With
                        // both modes 1 the map holds two entries; with neither it stays empty.
                        if (peerMprMode == 1) {
                            TopologySetData peerEdge = new TopologySetData();
                            TopologySetData peerTopologySetData = topologyBase.mTopologyTable.get(onetId);
                            if (peerTopologySetData == null) {
                                AppUtils.logDebug("DBR_TopologyBase",
                                        "getTopologyOfSingleEdge, peerMprMode=" + peerMprMode
                                        + ", but peerTopologySetData is null, add a new one.");
                                TopologySetData newSetData = new TopologySetData();
                                TopologyProperty property = new TopologyProperty(linkCost, linkType,
                                        topologyBase.mLocalMprMode, topologyBase.mLocalName, protocol);
                                newSetData.addTopologyProperty(topologyBase.mLocalOnetId, property);
                                topologyBase.mTopologyTable.put(onetId, newSetData);
                                peerEdge.addTopologyProperty(topologyBase.mLocalOnetId, property);
                            } else {
                                TopologyProperty property = peerTopologySetData.getTopologyProperty(topologyBase.mLocalOnetId);
                                if (property == null) {
                                    property = new TopologyProperty(linkCost, linkType,
                                            topologyBase.mLocalMprMode, topologyBase.mLocalName, protocol);
                                    peerTopologySetData.addTopologyProperty(topologyBase.mLocalOnetId, property);
                                } else {
                                    property.addEdgeInfo(linkCost, linkType, topologyBase.mLocalName, protocol);
                                }
                                peerEdge.addTopologyProperty(topologyBase.mLocalOnetId, property);
                            }
                            topologyMap.put(onetId, peerEdge);
                        }

                        // The map carries just this one edge, not the whole topology.
                        singleMsg = dbrProtocolManager.topologyHandler.generateTopoSyncMsg(dbrDevice, topologyMap);
                        adaptiveProtocolId = null;
                    } else {
                        AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK",
                                "handleHelloEvent without circle, generate st msg !");
                        dbrProtocolManager.topologyHandler.handleHello(dbrDevice);
                        TopologyLayer layer = dbrProtocolManager.topologyHandler;

                        adaptiveProtocolId = null;
                        singleMsg = layer.generateTopoSyncMsg(dbrDevice, null);
                    }

                    // The connection result is offered before the send, so it is reported even
                    // when the protocol id lookup below fails.
                    dbrProtocolManager.offerConnectionResult(peerOnetId, true, peerLinkType);

                    AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK",
                            "DBR_TRACK_ handleHelloEvent, try dispatch St msg to " + DebugFormatter.formatString(peerOnetId));
                    int protocol = dbrDevice.getProtocol();

                    AppUtils.logDebug("DBR_DbrProtocolManager", "dispatchMsg, onetId=" + DebugFormatter.formatString(peerOnetId) + " protocol= " + protocol);
                    // The protocol id is looked up per peer and then per protocol number. A
                    // missing peer entry or protocol leaves it null, and the send fails with -601.
                    ConcurrentHashMap<Integer, String> protocolIds = dbrProtocolManager.topologyHandler.topologyBase.mMultiProtocolTable.get(peerOnetId);
                    if (protocolIds != null) {
                        adaptiveProtocolId = protocolIds.get(protocol);
                    }
                    if (TextUtils.isEmpty(adaptiveProtocolId)) {
                        dbrProtocolManager.endWithError(peerOnetId, -601);
                    } else {
                        LinkChannelManager.InstanceHolder.instance.sendMsg(adaptiveProtocolId, singleMsg);
                    }
                }
                return;
            }
        }
    }

    public DbrEventTask(DbrProtocolManager protocolManager, DbrDevice peerDevice, int kind) {
        this.kind = kind;
        this.protocolManager = protocolManager;
        this.peerDevice = peerDevice;
    }
}
