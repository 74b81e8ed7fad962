/*
 * One BiConsumer with three behaviours selected by kind, each reading source and target as
 * different types. Kind 0 filters a node's inner topology and keeps it only if some link remains.
 * Kind 1 writes a link cost into a WeightedGraph's matrix. Any other kind collects devices whose
 * model id matches. If source or target don't fit the kind, the casts throw ClassCastException.
 */
package onet.topology;

import com.oplus.onet.dbr.NodeLogConsumer;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;

import app.util3.CommonUtils;

import app.debug.AppUtils;

import topology2.TopologyProperty;
import topology2.TopologySetData;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class TopologyEntryConsumer implements BiConsumer {

    public final int kind;
    public final Object source;
    public final Object target;

    public TopologyEntryConsumer(Object source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object entryKey, Object entryValue) {
        // The key is cast to String for every kind, so every map iterated with this consumer must
        // be keyed by strings.
        String outerNeighborId = (String) entryKey;
        switch (this.kind) {
            case 0:
                CommonUtils util = (CommonUtils) this.source;
                ConcurrentHashMap<String, TopologySetData> map = (ConcurrentHashMap) this.target;
                String nodeId = outerNeighborId;
                TopologySetData innerTopology = (TopologySetData) entryValue;

                // The kept links are written by a NodeLogConsumer of kind 2 into this new
                // TopologySetData rather than into innerTopology.
                TopologySetData filteredInnerTopology = new TopologySetData();
                // For each inner neighbor link...
                innerTopology.mTopologySet.forEach(
                        new NodeLogConsumer(util, filteredInnerTopology, 2));

                // A node left with no links is omitted from map instead of being stored with an
                // empty set.
                if (!filteredInnerTopology.mTopologySet.isEmpty()) {
                    map.put(nodeId, filteredInnerTopology);
                }
                break;
            case 1:
                WeightedGraph graph = (WeightedGraph) this.source;
                String nodeSourceId = (String) this.target;
                String nodeTargetId = outerNeighborId;
                TopologyProperty linkProperty = (TopologyProperty) entryValue;

                AppUtils.logDebug("DBR_WeightedGraph", "parseTopology, nodeId=" + nodeSourceId
                        + ", nodeNeighborId=" + nodeTargetId
                        + ", property=" + linkProperty);
                // Both ends must already have vertex indices; a link whose source or neighbor is
                // missing from vertexIndex is skipped without logging the edge.
                Integer vertexSrc = graph.vertexIndex.get(nodeSourceId);
                Integer vertexDes = graph.vertexIndex.get(nodeTargetId);
                if (vertexSrc == null || vertexDes == null) {
                    return;
                }
                AppUtils.logDebug("DBR_WeightedGraph", "create WeightedGraph and add edge "
                        + " srcOnetId=" + nodeSourceId + ", vertexSrc=" + vertexSrc
                        + ", desOnetId=" + nodeTargetId + ", vertexDes=" + vertexDes
                        + ", LinkCost=" + linkProperty.mLinkCost);
                // Edges are directed: with A at index 0 and B at 1, a cost of 10 on A's link to B
                // sets linkCosts[0][1] to 10, while linkCosts[1][0] keeps its value unless B's
                // entry also lists A.
                graph.linkCosts[vertexSrc][vertexDes] = linkProperty.mLinkCost;
                break;
            default:
                String modelId = (String) this.source;
                List<ONetInternalDevice> sameModelDevices = (List) this.target;
                ONetDevice device = (ONetInternalDevice) entryValue;
                // The comparison calls equals on modelId, so a null modelId throws
                // NullPointerException; matching devices are appended to the target list in
                // iteration order.
                if (modelId.equals(device.getModelId())) {
                    sameModelDevices.add((ONetInternalDevice) device);
                }
                break;
        }
    }
}
