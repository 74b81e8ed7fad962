/*
 * Holds one node's neighbors, mapping each neighbor's id to the TopologyProperty that describes
 * its link. TopologyBase keeps one per node and one for the local device, and looks neighbors up
 * here.
 */
package topology2;

import app.debug.AppUtils;
import app.debug.DebugFormatter;
import java.util.concurrent.ConcurrentHashMap;

public final class TopologySetData {

    private static final String TAG = "DBR_TopologySetData";

    public ConcurrentHashMap<String, TopologyProperty> mTopologySet = // key onetId, value is Topology description
            new ConcurrentHashMap<>();

    /**
     * An existing property for the same id is replaced, not merged. A null id or property is
     * rejected with an error log and false.
     */
    public final boolean addTopologyProperty(String onetId, TopologyProperty topologyProperty) {
        if (onetId != null && topologyProperty != null) {
            mTopologySet.put(onetId, topologyProperty);
            AppUtils.logDebug(TAG, "after adding TopologySetData, onetId=" + DebugFormatter.formatString(onetId)
                    + ", topologyProperty=" + topologyProperty.toString());
            return true;
        }
        AppUtils.logError(TAG, "add device, but onetId is " + DebugFormatter.formatString(onetId)
                + " and topologyProperty is " + topologyProperty);
        return false;
    }

    @Override
    public final String toString() {
        return "TopologySetData{mTopologySet=" + mTopologySet + '}';
    }

    public final TopologyProperty getTopologyProperty(String onetId) {
        return mTopologySet.get(onetId);
    }
}
