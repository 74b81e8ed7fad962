/*
 * Map forEach callback with two uses chosen by kind. Kind 0 walks a destination-to-targets map.
 * For each destination it refreshes the shared local onet id from the accessory manager, fills the
 * data message with that id, the destination and the target list, and dispatches it. Other kinds
 * walk the topology table: listed unreachable nodes are moved into an accumulator map and deleted
 * from the table. Every other node's topology set goes to TopologyMergeConsumer with the same list
 * and accumulator.
 */
package com.oplus.onet.dbr;

import app.codec.HexUtils2;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import util.ByteArrayUtils;
import app.util.DbrParams;
import com.oplus.onet.manager.ONetAccessoryManager;
import topology2.TopologyBase;
import topology2.TopologyMergeConsumer;
import topology2.TopologySetData;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Kind 0 retransmits a data message to the given targets; any other kind moves unreachable
 * nodes out of the topology table into an accumulator map.
 */
public final class DbrNodeConsumer implements BiConsumer {
    /**
     * For kind 0, the onet id the message came from, used only in the log; for other kinds, the
     * accumulator map.
     */
    public final Object from;
    public final Object protocolManager;
    public final Object session;
    public final int kind;

    @Override
    public void accept(Object obj, Object obj2) {
        int i = this.kind;
        Object obj3 = this.from;
        switch (i) {
            case 0:
                DbrProtocolManager dbrProtocolManager = (DbrProtocolManager) this.protocolManager;
                DataBusMsg dataBusMsg = (DataBusMsg) this.session;
                String str = (String) obj3;
                String dest = (String) obj;
                List targets = (List) obj2;
                Objects.requireNonNull(dbrProtocolManager);
                // The static local onet id is recomputed from the device id on every call, so
                // later readers of ByteArrayUtils see the value just derived.
                ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId());
                AppUtils.logDebugTagged("DBR_RoleManager", "DBR_TRACK", "getLocalOnetId, localOnetId=" + DebugFormatter.formatString(ByteArrayUtils.localOnetId));
                // The same DataBusMsg instance is refilled and dispatched once for each
                // destination in the map.
                DbrParams.fillParams(dataBusMsg, ByteArrayUtils.localOnetId, dest, targets);
                dbrProtocolManager.dispatchMsg(dest, dataBusMsg);
                AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "try retransmit data msg from=" + DebugFormatter.formatString(str) + ", to=" + DebugFormatter.formatList(targets));
                return;
            default:
                TopologyBase topologyBase = (TopologyBase) this.protocolManager;
                List list = (List) this.session;
                ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) obj3;
                String str2 = (String) obj;
                TopologySetData topologySetData = (TopologySetData) obj2;
                Objects.requireNonNull(topologyBase);
                // For a listed node, the set is read again from the table by key, copied to the
                // accumulator and then removed; if the entry is gone, the node is only logged as
                // an error.
                if (list.contains(str2)) {
                    TopologySetData topologySetData2 = (TopologySetData) topologyBase.mTopologyTable.get(str2);
                    if (topologySetData2 != null) {
                        concurrentHashMap.put(str2, topologySetData2);
                        topologyBase.mTopologyTable.remove(str2);
                        return;
                    }
                    AppUtils.logError("DBR_TopologyBase", "cleanUnreachableNodes, node[" + DebugFormatter.formatString(str2) + "] do not have tempSetData !!!");
                    return;
                }
                topologySetData.mTopologySet.forEach(new TopologyMergeConsumer(list, concurrentHashMap, str2, topologySetData.mTopologySet));
                return;
        }
    }

    public DbrNodeConsumer(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.protocolManager = obj;
        this.session = obj2;
        this.from = obj3;
    }
}
