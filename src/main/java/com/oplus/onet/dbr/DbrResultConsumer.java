/*
 * BiConsumer whose kind picks one of four jobs on the owner object. Kind 0 forwards each onet id
 * and encoded control message to the manager's dispatchBytes. Kind 1 feeds each entry of a node's
 * topology set into a WeightedGraph through TopologyEntryConsumer. Kind 2 merges an incoming
 * property into the owner's TopologySetData. Other kinds post a StreamDispatchTask for a service
 * error to the main looper.
 */
package com.oplus.onet.dbr;

import android.os.Handler;
import android.os.Looper;

import app.debug.AppUtils;
import app.debug.DebugFormatter;
import com.oplus.onet.service.ONetService;
import onet.topology.TopologyEntryConsumer;
import onet.topology.WeightedGraph;
import topology2.PropertyMerger;
import topology2.TopologyProperty;
import topology2.TopologySetData;

import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Key-value consumer whose behaviour is selected by {@code kind}: dispatching topology control
 * messages, walking a node's topology set, merging topology properties, or posting a service result
 * to the main thread.
 */
public final class DbrResultConsumer implements BiConsumer {
    public final int kind;
    /**
     * Cast per kind to a DbrProtocolManager, WeightedGraph, TopologySetData or ONetService.
     */
    public final Object owner;

    @Override
    public void accept(Object obj, Object obj2) {
        int i = this.kind;
        Object obj3 = this.owner;
        switch (i) {
            case 0:
                DbrProtocolManager dbrProtocolManager = (DbrProtocolManager) obj3;
                String str = (String) obj;
                byte[] bArr = (byte[]) obj2;
                Objects.requireNonNull(dbrProtocolManager);
                AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "DBR_TRACK_ updateTopology, try dispatch Tc msg to " + DebugFormatter.formatString(str));
                dbrProtocolManager.dispatchBytes(str, bArr);
                return;
            case 1:
                WeightedGraph weightedGraph = (WeightedGraph) obj3;
                String str1 = (String) obj;
                TopologySetData setData = (TopologySetData) obj2;
                Objects.requireNonNull(weightedGraph);
                setData.mTopologySet.forEach(new TopologyEntryConsumer(weightedGraph, str1, 1));
                return;
            case 2:
                TopologySetData topologySetData = (TopologySetData) obj3;
                String str2 = (String) obj;
                TopologyProperty topologyProperty = (TopologyProperty) obj2;
                // A node absent from the set stores the incoming property object itself; an
                // existing node keeps its own object and takes in the incoming edge entries.
                TopologyProperty topologyProperty2 = (TopologyProperty) topologySetData.mTopologySet.get(str2);
                if (topologyProperty2 == null) {
                    topologySetData.mTopologySet.put(str2, topologyProperty);
                    return;
                } else {
                    topologyProperty.mEdgeInfoMap.forEach(new PropertyMerger(topologyProperty2, 1));
                    // Called only on the existing property, after its edge map has received the
                    // incoming entries.
                    topologyProperty2.recomputeSummary();
                    return;
                }
            default:
                ONetService oNetService = (ONetService) obj3;
                Throwable th = (Throwable) obj2;
                Objects.requireNonNull(oNetService);
                // The Handler on the main looper runs the task on the main thread rather than the
                // caller's; the task gets the service, the throwable and selector 7.
                new Handler(Looper.getMainLooper()).post(new com.heytap.accessory.stream.StreamDispatchTask(oNetService, th, 7));
                return;
        }
    }

    public DbrResultConsumer(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }
}
