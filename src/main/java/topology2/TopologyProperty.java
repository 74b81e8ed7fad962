package topology2;

import com.oplus.onet.dbr.DbrDevice;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class define the property/capability for each connection of a node
 *
 */
public final class TopologyProperty {

    // Link cost. Note: the summary is the minimum over all edges.
    public int mLinkCost;

    // Link type. Note: summary is based on OR operator over all edges.
    public int mLinkType;

    public int mMprMode;

    public int mProtocol;

    public final ConcurrentHashMap<Integer, EdgeInfo>
            mEdgeInfoMap = new ConcurrentHashMap<>(); // key is the protocol ID

    /**
     * Starts with a single edge keyed by the neighbor's protocol, so the summary equals that edge.
     */
    public TopologyProperty(final DbrDevice neighbor) {
        mLinkCost = neighbor.getLinkCost();
        mLinkType = neighbor.getLinkType();
        mMprMode = neighbor.getMprMode();
        mProtocol = neighbor.getProtocol();
        mEdgeInfoMap.put(mProtocol,
                new EdgeInfo(neighbor.getDeviceName(), mProtocol, mLinkCost, mLinkType));
    }

    public TopologyProperty(final int linkCost, final int linkType, final int peerMprMode,
                            final String deviceName, final int protocol) {
        mLinkCost = linkCost;
        mLinkType = linkType;
        mMprMode = peerMprMode;
        mProtocol = protocol;
        mEdgeInfoMap.put(protocol, new EdgeInfo(deviceName, mProtocol, linkCost, linkType));
    }

    /**
     * Merges one edge into both the summary and the map. Here link types are ORed into mLinkType.
     * An existing edge keeps its device name and takes the lower cost instead of one derived from
     * its types.
     */
    public final void addEdgeInfo(final int linkCost, final int linkType, final String deviceName,
                                  final int protocol) {
        mProtocol = mProtocol | protocol;
        mLinkType = mLinkType | linkType;
        mLinkCost = Math.min(linkCost, mLinkCost);

        EdgeInfo edgeEdge = mEdgeInfoMap.get(protocol);
        if (edgeEdge == null) {
            EdgeInfo edgeInfo = new EdgeInfo(deviceName, protocol, linkCost, linkType);
            mEdgeInfoMap.put(protocol, edgeInfo);
        } else {
            edgeEdge.linkCost = Math.min(linkCost, edgeEdge.linkCost);
            edgeEdge.linkType |= linkType;
        }
    }

    /**
     * An empty map resets the summary to cost 65535 with no type or protocol, which
     * removeTopologyProperty treats as no edge. Otherwise the link type is rebuilt as the OR of the
     * edges and the cost as their minimum, by PropertyMerger mode 0.
     */
    public final void recomputeSummary() {
        this.mLinkType = 0;
        this.mLinkCost = 65535;
        if (this.mEdgeInfoMap.size() <= 0x0) {
            this.mProtocol = 0;
        }

        this.mEdgeInfoMap.forEach(new PropertyMerger(this, 0));
    }

    /**
     * Hash and equality cover the public mutable fields and the edge map, so the hash changes
     * whenever an edge is merged or removed.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(mLinkCost, mLinkType, mMprMode, mProtocol, mEdgeInfoMap);
    }

    @Override
    public final boolean equals(Object otObj) {
        if (this == otObj) {
            return true;
        }

        if (otObj == null || getClass() != otObj.getClass()) {
            return false;
        }

        TopologyProperty otProperty = (TopologyProperty) otObj;
        return (this.mLinkCost == otProperty.mLinkCost) && (this.mLinkType == otProperty.mLinkType)
                && (this.mMprMode == otProperty.mMprMode) && (this.mProtocol
                == otProperty.mProtocol) && Objects.equals(this.mEdgeInfoMap,
                otProperty.mEdgeInfoMap);
    }

    @Override
    public final String toString() {
        return "TopologyProperty{" + "mLinkCost=" + mLinkCost + ", mLinkType=" + mLinkType
                + ", mMprMode=" + mMprMode + ", mProtocol=" + mProtocol + ", mEdgeInfoMap="
                + mEdgeInfoMap + '}';
    }
}
