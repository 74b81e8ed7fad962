package topology2;

import java.util.function.BiConsumer;
import app.util3.CommonUtils;

/**
 * Merges edge info into a topologyProperty: mode 0 recomputes the summary,
 * any other mode merges the edges into the property.
 */
public final class PropertyMerger implements BiConsumer<Integer, EdgeInfo> {

    public final int mode;

    public final TopologyProperty property;

    public PropertyMerger(TopologyProperty property, int mode) {
        this.mode = mode;
        this.property = property;
    }

    @Override
    public final void accept(Integer protocol, EdgeInfo edgeInfo) {
        switch (this.mode) {
            case 0:
                // Summary fold: recomputeSummary clears the link type and resets the cost first, so
                // they become the OR and the minimum over all edges.
                this.property.mLinkCost = Math.min(this.property.mLinkCost, edgeInfo.linkCost);
                this.property.mLinkType |= edgeInfo.linkType;
                break;
            default:
                // add a new edge, or OR the link types into the existing edge
                EdgeInfo edgeEdge = this.property.mEdgeInfoMap.get(protocol);
                // A new protocol stores this same EdgeInfo instance and sets its bit. An existing
                // one ORs the types and takes its cost from them; for example, 0b01 with 0b10
                // gives 0b11.
                if (edgeEdge == null) {
                    this.property.mProtocol = this.property.mProtocol | protocol;
                    this.property.mEdgeInfoMap.put(protocol, edgeInfo);
                } else {
                    edgeEdge.linkType |= edgeInfo.linkType;
                    edgeEdge.linkCost = CommonUtils.getLinkCost(edgeEdge.linkType);
                }
                break;
        }
    }
}
