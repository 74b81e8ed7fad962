/*
 * Map.forEach step over incoming topology entries, acting on a TopologyBase. Mode 0 finds the
 * local set stored under the same id and passes each incoming topology entry to a TopologyConsumer
 * in mode 4 together with that local set. Any other mode prunes the base table of ids whose set is
 * null or empty. Both modes cast the key to String and the value to TopologySetData before
 * branching.
 */
package topology2;

import android.text.TextUtils;

import app.debug.AppUtils;

import java.util.function.BiConsumer;

import topology.TopologyConsumer;

public final class TopologyRemoveConsumer implements BiConsumer {
    public final int mode;
    public final TopologyBase topologyBase;

    public TopologyRemoveConsumer(TopologyBase topologyBase, int mode) {
        super();
        this.mode = mode;
        this.topologyBase = topologyBase;
    }

    public void accept(Object obj, Object value) {
        TopologyBase base = this.topologyBase;
        String id = (String) obj;
        TopologySetData setData = (TopologySetData) value;
        switch (this.mode) {
            case 0: {
                TopologySetData localSetData = base.mTopologyTable.get(id);
                // An id absent from the base table is only logged, and the incoming set is not
                // applied anywhere.
                if (localSetData != null) {
                    AppUtils.logDebug("DBR_TopologyBase",
                            "removeMultiNodeFromTopology, localSetData=" + localSetData.toString());
                    if (setData == null) {
                        AppUtils.logError("DBR_TopologySetData", "removeTopologySetData  err, topologySetData is null");
                    } else {
                        AppUtils.logDebug("DBR_TopologySetData",
                                " removeTopologySetData topologySetData : " + setData.toString());
                        // Iterates the incoming set's entries. The local set is what the
                        // TopologyConsumer receives to work on.
                        setData.mTopologySet.forEach(new TopologyConsumer(localSetData, 4));
                    }
                } else {
                    AppUtils.logDebug("DBR_TopologyBase",
                            "removeMultiNodeFromTopology, localSetData is null, this case ignore ");
                }
                return;
            }
            default: {
                // Drops empty entries, except the one of the local device
                if ((setData == null || setData.mTopologySet.isEmpty()) && !TextUtils.equals(id, base.mLocalOnetId)) {
                    base.mTopologyTable.remove(id);
                }
                return;
            }
        }
    }
}
