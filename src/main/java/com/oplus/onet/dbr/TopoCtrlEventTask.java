/*
 * Runnable that applies one topology control message to the local topology and then passes the
 * message on. It logs the incoming map. It then either merges the map into the topology base or,
 * while holding the base's monitor, hands each entry to TopologyRemoveConsumer and afterwards
 * prunes expired entries. On both paths the manager is then stopped, and tryRetransmit gets the
 * message with its type masked to its low eight bits.
 */
package com.oplus.onet.dbr;

import app.debug.AppUtils;
import topology2.TopologyBase;
import topology2.TopologyRemoveConsumer;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Applies a topology control event: adds the nodes of {@code topoCtrlMap} when it is an increment,
 * otherwise removes them, then retransmits the message.
 */
public final class TopoCtrlEventTask implements Runnable {
    public final boolean isIncrement;
    public final DbrProtocolManager protocolManager;
    public final DataBusMsg session;
    public final ConcurrentHashMap topoCtrlMap;

    @Override
    public void run() {
        DbrProtocolManager dbrProtocolManager = this.protocolManager;
        ConcurrentHashMap topology = this.topoCtrlMap;
        DataBusMsg dataBusMsg = this.session;
        Objects.requireNonNull(dbrProtocolManager);
        AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "handleTopoCtrlEvent, incoming info=" + topology);
        StringBuilder sb = new StringBuilder();
        sb.append("DBR_TRACK_ print[" + "TCEvent" + "], ");
        topology.forEach(new DbrLogConsumer(sb, 0));
        AppUtils.logDebug("DBR_DbrProtocolManager", sb.toString());
        TopologyLayer topologyLayer = dbrProtocolManager.topologyHandler;
        boolean isIncrement = this.isIncrement;
        Objects.requireNonNull(topologyLayer);
        AppUtils.logDebug("DBR_TopologyLayer", "handleTopoCtrlEvent, isIncrement=" + isIncrement + ", topoCtrlMap=" + topology.toString());
        if (isIncrement) {
            topologyLayer.topologyBase.addMultiNodeTopology(topology);
        } else {
            TopologyBase topologyBase = topologyLayer.topologyBase;
            // Removal and its before and after table logs run under the base's lock, so other code
            // that synchronizes on it sees the table only before or after the whole batch.
            synchronized (topologyBase) {
                AppUtils.logDebug("DBR_TopologyBase", "removeMultiNodeFromTopology, multiNodeTopologyTable=" + topology);
                topologyBase.logTables("BF removeMultiNodeFromTopology");
                topology.forEach(new TopologyRemoveConsumer(topologyBase, 0));
                topologyBase.logTables("AF removeMultiNodeFromTopology");
            }
            // Expired entries are pruned after the lock is released, and only on the removal path.
            topologyLayer.cleanExpired();
        }
        dbrProtocolManager.stop();
        // Masking keeps the low eight bits as a non-negative value; for example, -2 becomes 254.
        dbrProtocolManager.tryRetransmit(dataBusMsg, dataBusMsg.mMsgType & 0xFF);
    }

    public TopoCtrlEventTask(DbrProtocolManager dbrProtocolManager, ConcurrentHashMap concurrentHashMap, DataBusMsg dataBusMsg, boolean z) {
        this.protocolManager = dbrProtocolManager;
        this.topoCtrlMap = concurrentHashMap;
        this.session = dataBusMsg;
        this.isIncrement = z;
    }
}
