/*
 * Handles a disconnect once the manager's merge step has finished. It first resolves the lost
 * device's onet id and, if the topology table holds it, removes the matching property and prunes
 * expired entries. If the device merged or that removal returned true, it stops there. Otherwise
 * it reports a failed connection and refreshes the router. It then collects reachable devices
 * whose total link cost is 65535 or more, leaving out the local device, and passes that list to
 * each listener. Finally it moves those nodes out of the topology table and sends control messages
 * built from them.
 */
package com.oplus.onet.dbr;

import android.text.TextUtils;

import app.codec.HexUtils2;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import util.ByteArrayUtils;
import com.oplus.onet.manager.ONetAccessoryManager;
import topology2.RouterSetData;
import topology2.RouterTable;
import topology2.TopologyBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Callback for a disconnect event: tries to clear the peer from the topology and, unless the
 * device was merged, reports the out-of-range devices and removes unreachable nodes.
 */
public final class DisconnectEventCallback implements DbrProtocolManager.MergeCallback {
    /**
     * Device that disconnected; its link type, protocol and protocol-bound id locate the entry to
     * clear.
     */
    public final DbrDevice dbr;
    /**
     * Passed unchanged to offerConnectionResult.
     */
    public final int flag;
    public final DbrProtocolManager manager;
    public final String onetId;

    @Override
    public void onMerged(boolean z, DbrDevice dbrDevice) {
        DbrProtocolManager dbrProtocolManager = this.manager;
        DbrDevice dbrDevice2 = this.dbr;
        Objects.requireNonNull(dbrProtocolManager);
        AppUtils.logInfo("DBR_DbrProtocolManager", "tryClearTopology, before tryClearTopology");
        TopologyLayer topologyLayer = dbrProtocolManager.topologyHandler;
        Objects.requireNonNull(topologyLayer);
        int linkType = dbrDevice2.getLinkType();
        int protocol = dbrDevice2.getProtocol();
        // An empty result means the topology layer cannot resolve the peer, and the whole clearing
        // step is skipped.
        String resolveOnetId = topologyLayer.resolveOnetId(dbrDevice2.getDeviceIdBond(protocol), protocol);
        boolean z2 = false;
        if (!TextUtils.isEmpty(resolveOnetId)) {
            TopologyBase routerBase = topologyLayer.topologyBase;
            Objects.requireNonNull(routerBase);
            AppUtils.logInfo("DBR_TopologyBase", "tryClearTopology , before clear , mTopologyTable=" + routerBase.mTopologyTable);
            if (routerBase.mTopologyTable.containsKey(resolveOnetId)) {
                AppUtils.logDebug("DBR_TopologyBase", "tryClearTopology, local is non-mpr , peer is mpr");
                // The boolean result joins the merge flag in deciding whether the rest of the
                // handling runs.
                z2 = routerBase.removeTopologyProperty(linkType, protocol, resolveOnetId, routerBase.mLocalOnetId);
            } else {
                AppUtils.logError("DBR_TopologyBase", "tryClearTopology, local device is Non-Mpr, peer is Non-Mpr, this should be never happen!");
            }
            topologyLayer.cleanExpired();
        }
        // If either flag is true the method ends here: no connection failure is reported and no
        // nodes are removed.
        if (z || z2) {
            AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "handleDisconnectEvent, but device merged , it's not a absolute disconnect case !");
            return;
        }
        DbrProtocolManager dbrProtocolManager2 = this.manager;
        String str = this.onetId;
        int i = this.flag;
        dbrProtocolManager2.offerConnectionResult(str, false, i);
        DbrProtocolManager dbrProtocolManager4 = this.manager;
        // The router is refreshed first, so the link cost totals read below come from the updated
        // router table.
        dbrProtocolManager4.sender.updateRouter();
        List<String> reachableDevices = dbrProtocolManager4.topology.getReachableDevices();
        RouterTable routerTable3 = (RouterTable) dbrProtocolManager4.sender.target;
        Objects.requireNonNull(routerTable3);
        HashSet hashSet = new HashSet();
        Iterator<String> it = reachableDevices.iterator();
        while (it.hasNext()) {
            String str2 = it.next();
            RouterSetData routerSetData = routerTable3.routerSetDataByName.get(str2);
            // A missing entry counts as the maximum link cost, i.e. out of range
            int i2 = routerSetData == null ? 65535 : routerSetData.linkCostTotal;
            // For example, a reachable device whose total is 65535, or that has no router entry,
            // is collected; one at 300 is not.
            if (i2 >= 65535) {
                AppUtils.logInfo("DBR_RouterBase", "getAllDeviceIdsOutOfRange,  onetId=" + DebugFormatter.formatString(str2) + " is out of range");
                hashSet.add(str2);
            }
        }
        ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId());
        AppUtils.logDebugTagged("DBR_RoleManager", "DBR_TRACK", "getLocalOnetId, localOnetId=" + DebugFormatter.formatString(ByteArrayUtils.localOnetId));
        String str3 = ByteArrayUtils.localOnetId;
        // The local device is dropped from the set, so it is not reported to listeners or cleared
        // from the table.
        hashSet.remove(str3);
        AppUtils.logDebug("DBR_RouterBase", "getAllDeviceIdsOutOfRange, outOfRangeIds=" + DebugFormatter.formatList(new ArrayList<>(hashSet)) + ", LocalOnetId=" + DebugFormatter.formatString(str3));
        // Because the ids are collected in a HashSet, duplicates in the reachable list appear only
        // once, and the list order follows the set's iteration.
        ArrayList arrayList = new ArrayList<>(hashSet);
        for (DbrEventCallback dbrEventCallback : (ArrayList<DbrEventCallback>) dbrProtocolManager4.listeners) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "offerResult, accept action");
            dbrEventCallback.onTopologyChanged(arrayList);
        }
        TopologyLayer topologyLayer3 = dbrProtocolManager4.topologyHandler;
        Objects.requireNonNull(topologyLayer3);
        AppUtils.logDebug("DBR_TopologyLayer", "cleanUnreachableNodes, unreachableNodes=" + arrayList);
        TopologyBase routerBase3 = topologyLayer3.topologyBase;
        Objects.requireNonNull(routerBase3);
        AppUtils.logDebug("DBR_TopologyBase", "before cleanUnreachableNodes , mTopologyTable=" + routerBase3.mTopologyTable);
        ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
        // Listed nodes are moved into the map; the sets of all other nodes go through
        // TopologyMergeConsumer with the same list and map.
        routerBase3.mTopologyTable.forEach(new DbrNodeConsumer(routerBase3, arrayList, concurrentHashMap, 1));
        AppUtils.logDebug("DBR_TopologyBase", "after cleanUnreachableNodes , mTopologyTable=" + routerBase3.mTopologyTable);
        topologyLayer3.printTopology(concurrentHashMap, "DecrementTop");
        TopologyLayer topologyLayer4 = dbrProtocolManager4.topologyHandler;
        ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId());
        AppUtils.logDebugTagged("DBR_RoleManager", "DBR_TRACK", "getLocalOnetId, localOnetId=" + DebugFormatter.formatString(ByteArrayUtils.localOnetId));
        // Control messages use false as the last argument and the freshly derived local onet id as
        // source; each one is dispatched through DbrResultConsumer kind 0.
        topologyLayer4.generateTopoCtrlMsgs(concurrentHashMap, ByteArrayUtils.localOnetId, false).forEach(new DbrResultConsumer(dbrProtocolManager4, 0));
    }

    public DisconnectEventCallback(DbrProtocolManager dbrProtocolManager, DbrDevice dbrDevice, String str, int i) {
        this.manager = dbrProtocolManager;
        this.dbr = dbrDevice;
        this.onetId = str;
        this.flag = i;
    }
}
