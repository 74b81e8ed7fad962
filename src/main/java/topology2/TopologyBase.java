/*
 * Keeps the topology tables keyed by node id: each node's neighbor set with a property per
 * neighbor, a table of protocol ids per node and a string reverse map, plus the local node's own
 * neighbor set and identity fields. Multi-node updates are folded in by handing every entry to a
 * TopologyConsumer built with this base and mode 2. removeTopologyProperty strips link types from
 * one protocol edge between two nodes and drops the neighbor when no link is left. The query
 * methods read the local neighbor set or the protocol table, or collect node ids across the whole
 * topology table.
 */
package topology2;

import app.debug.AppUtils;
import app.debug.DebugFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import app.util3.CommonUtils;
import onet.topology.NodeCollector;
import topology.TopologyConsumer;

/**
 * This class manage all connection's property, includes node's peer and topology
 * changes (add a new node, add/remove peer node).
 */
public final class TopologyBase {

    private static final String TAG = "DBR_TopologyBase";

    public final ConcurrentHashMap<String, TopologySetData> mTopologyTable = // key onetId
            new ConcurrentHashMap<>();

    public final ConcurrentHashMap<String,
         // key is OnetId, value is multi-protocol table
            ConcurrentHashMap<Integer, String>> mMultiProtocolTable =
            new ConcurrentHashMap<>();

    public final ConcurrentHashMap<String, String> mReverseMap =
            new ConcurrentHashMap<>();

    /**
     * The local device's own neighbor set; getAllNeighbors returns its keys.
     */
    public final TopologySetData mLocalTopologySetData = new TopologySetData();

    public String mLocalOnetId;

    public int mLocalMprMode;

    public String mLocalName;

    /**
     * fmtMsg is a caller prefix, such as the before and after markers used by
     * addMultiNodeTopology, so that the dumps of the three tables can be paired in the log.
     */
    public final void logTables(String fmtMsg) {
        AppUtils.logInfo(TAG, fmtMsg + " [pdmt] TopologyTable : " + mTopologyTable.toString());
        AppUtils.logInfo(TAG, fmtMsg + " [pdmt] MultiProtocolTable : " + mMultiProtocolTable.toString());
        AppUtils.logInfo(TAG, fmtMsg + " [pdmt] ReverseMap : " + mReverseMap.toString());
    }

    /**
     * The instance lock serializes calls to this method only; none of the other methods here are
     * synchronized.
     */
    public final synchronized void addMultiNodeTopology(
            final ConcurrentHashMap<String, TopologySetData> multiNodeTopologyTable) {
        AppUtils.logDebug(TAG, "addMultiNodeToTopology, multiNodeTopologyTable=" + multiNodeTopologyTable);
        logTables("BF addMultiNodeToTopology");

        multiNodeTopologyTable.forEach(new TopologyConsumer(this, 2));

        logTables("AF addMultiNodeToTopology");
    }


    /**
     * Returns false when the node or the neighbor has no entry, or when the neighbor loses its
     * last link and is removed. Returns true when the property still has a protocol and a link
     * type. A missing edge for the protocol is only logged, and the result then comes from the
     * unchanged summary.
     */
    public final boolean removeTopologyProperty(final int linkType, final int protocol,
                                                final String nodeId, final String nodeNeighborId) {
        AppUtils.logDebug(TAG, "tryClearTopologyProperty, linkType=" + linkType
                + ", protocol=" + protocol
                + ", nodeId=" + DebugFormatter.formatString(nodeId)
                + ", nodeNeighborId=" + DebugFormatter.formatString(nodeNeighborId));
        final TopologySetData topologySetData = this.mTopologyTable.get(nodeId);
        if (topologySetData == null) {
            AppUtils.logError(TAG, "tryRemovePeerTopologyProperty, topologySetData is null, "
                    + "this should never be happen !");
            return false;
        }
        final TopologyProperty topologyProperty = topologySetData.getTopologyProperty(nodeNeighborId);
        if (topologyProperty == null) {
            AppUtils.logError(TAG, "tryRemovePeerTopologyProperty, topologyProperty is null, "
                    + "this should never be happen !");
            return false;
        }

        AppUtils.logDebug(TAG, "tryMergeTopologyProperty, before removing edge info, "
                + "topologyProperty=" + topologyProperty.toString());
        final EdgeInfo edgeInfo = topologyProperty.mEdgeInfoMap.get(protocol);
        if (edgeInfo == null) {
            AppUtils.logError("TopologyProperty", "removeEdgeInfo, edgeInfo is not available!");
        } else {
            // link types left on this edge after removing the given ones
            final int remainLinkType = ~linkType & edgeInfo.linkType;
            // Example: an edge of type 0b0110 with 0b0010 removed keeps 0b0100 and stays; removing
            // 0b0110 leaves 0, so the whole edge is dropped.
            if (remainLinkType == 0) {
                AppUtils.logDebug("TopologyProperty", "Current edge is not available!");
                topologyProperty.mEdgeInfoMap.remove(protocol);
                // The protocol bit is cleared by hand because recomputeSummary rebuilds only the
                // type and cost, and resets the protocol only once the map is empty.
                topologyProperty.mProtocol &= ~protocol;
                topologyProperty.recomputeSummary();
            } else {
                edgeInfo.linkType = remainLinkType;
                // The cost follows the reduced type, and the summary is rebuilt so that the
                // property's minimum cost and OR of types reflect the change.
                edgeInfo.linkCost = CommonUtils.getLinkCost(remainLinkType);
                topologyProperty.recomputeSummary();
            }
        }

        AppUtils.logDebug(TAG, "tryMergeTopologyProperty, after removing edge info, topologyProperty="
                + topologyProperty.toString());
        // Recompute property summary after remove an edge.
        // If edge is available, just merge information (type); if edge is unavailable, remove/update
        // related neighbor from topology table
        boolean edgeAvailable = topologyProperty.mProtocol != 0 && topologyProperty.mLinkType != 0;
        // Example: removing the last edge empties the map, so recomputeSummary sets both the
        // protocol and the type to 0 and the neighbor is removed from the node's set. The false
        // return is shared with the missing-entry cases above.
        if (!edgeAvailable) {
            AppUtils.logDebug(TAG, "tryRemovePeerTopologyProperty, Edge is already not available,"
                    + " it's a absolute disconnect case!");
            topologySetData.mTopologySet.remove(nodeNeighborId);
            return false;
        }

        AppUtils.logDebug(TAG, "tryRemovePeerTopologyProperty, Edge is still available, it's a"
                + " merge case!");
        return true;
    }

    /**
     * Get adaptive protocol ID
     *
     * @param onetId get the adaptive protocol's ID
     * @return the ID registered for protocol 1, or null if there is none
     */
    public final String getAdaptiveProtocolId(final String onetId) {
        AppUtils.logDebug(TAG, "getAdaptiveProtocolId, get protocol Id for onetId="
                + DebugFormatter.formatString(onetId));
        final ConcurrentHashMap<Integer, String> targetMultiProtocolTable =
                this.mMultiProtocolTable.get(onetId);
        if (targetMultiProtocolTable == null) {
            return null;
        }

        // Only key 1 is looked up; a node whose table holds other protocol keys gets an error log
        // and null.
        if (targetMultiProtocolTable.get(1) != null) {
            return targetMultiProtocolTable.get(1);
        }

        AppUtils.logError(TAG,
                "getAdaptiveProtocolId, but protocol type is not supported " + "in this version!");
        return null;
    }

    /**
     * Get all neighbors directly attached to the local device.
     *
     * @return relative direct neighbors
     */
    public final List<String> getAllNeighbors() {
        // Copying the key set gives a snapshot, so later changes to the local set don't show in
        // the returned list.
        final List<String> connectedOnetIds = new ArrayList<>(this.mLocalTopologySetData.mTopologySet.keySet());
        final List<String> neighbors = new ArrayList<>(connectedOnetIds);
        AppUtils.logDebug(TAG, "get all neighbors from TopologyBase, neighbors="
                + DebugFormatter.formatList(neighbors));
        return neighbors;
    }

    /**
     * Try to get reachable devices based on Topology Table.
     *
     * @return reachable devices
     */
    public final List<String> getReachableDevices() {
        // A HashSet is used because the same id can be collected from many nodes' entries; the
        // order of the returned list is not defined.
        final HashSet<String> discoveredDevices = new HashSet<>();
        final NodeCollector collector = new NodeCollector(discoveredDevices, 2);
        mTopologyTable.forEach(collector);
        AppUtils.logDebug(TAG,
                "getReachableDevices from TopologyBase, dvds=" + DebugFormatter.formatList(
                        new ArrayList<>(discoveredDevices)));
        // return all
        return new ArrayList<>(discoveredDevices);
    }

    @Override
    public final String toString() {
        return "TopologyBase{" + "mTopologyTable=" + mTopologyTable + ", mMultiProtocolTable="
                + mMultiProtocolTable + ", mReverseMap=" + mReverseMap + ", mLocalTopologySetData="
                + mLocalTopologySetData + ", mLocalOnetId='" + mLocalOnetId + '\'' + ", "
                + "mLocalMprMode=" + mLocalMprMode + ", mLocalName='" + mLocalName + '\'' + '}';
    }
}
