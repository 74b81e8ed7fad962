/*
 * Map.forEach step that moves selected topology properties under one node. An entry whose id is in
 * the id list is added to the node's TopologySetData in the target map, creating that set on first
 * use, and the id is removed from the pending map. Entries with other ids change nothing.
 */
package topology2;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class TopologyMergeConsumer implements BiConsumer {
    public final List ids;
    public final ConcurrentHashMap pending;
    public final String nodeId;
    public final ConcurrentHashMap target;

    public TopologyMergeConsumer(List ids, ConcurrentHashMap target, String nodeId, ConcurrentHashMap pending) {
        super();
        this.ids = ids;
        this.target = target;
        this.nodeId = nodeId;
        this.pending = pending;
    }

    public void accept(Object keyObj, Object valueObj) {
        String id = (String)keyObj;
        TopologyProperty topoProp = (TopologyProperty)valueObj;
        // List.contains is a linear scan, so each entry costs one pass over the id list.
        if(this.ids.contains(id)) {
            TopologySetData tsd = (TopologySetData)this.target.get(this.nodeId);
            if(tsd == null) {
                tsd = new TopologySetData();
            }
            tsd.addTopologyProperty(id, topoProp);
            // The put is needed when the set was created just above. For an existing set it stores
            // the same object again.
            this.target.put(this.nodeId, tsd);
            this.pending.remove(id);
        }
    }
}
