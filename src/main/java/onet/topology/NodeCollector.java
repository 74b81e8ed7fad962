/*
 * Collects every node id from a topology table into a shared set. It adds each outer key and, by
 * walking that node's inner topology set, each neighbor key. The kind value selects the step:
 * kinds 0 and 2 handle an outer node and create a collector of kind 1 or 3 for its neighbors,
 * while 1 and any other kind add only the key. Because the set is shared, a node listed both as an
 * owner and as a neighbor appears once.
 */
package onet.topology;

import java.util.HashSet;
import java.util.function.BiConsumer;

import topology2.TopologySetData;

public final class NodeCollector implements BiConsumer {

    /**
     * Kinds 0 and 2 expect a String key with a TopologySetData value; the other kinds read only
     * the key.
     */
    public final int kind;
    public final HashSet nodes;

    public NodeCollector(HashSet set, int kind) {
        this.kind = kind;
        nodes = set;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object entryKey, Object entryValue) {
        switch (kind) {
            case 0:
                HashSet nodes = this.nodes;
                final String nodeId = (String) entryKey;
                final TopologySetData topologySetData = (TopologySetData) entryValue;
                HashSet<String> nodeSet = nodes;
                nodeSet.add(nodeId);
                topologySetData.mTopologySet.forEach(
                        new NodeCollector(nodeSet, 1));
                break;
            case 1:
                HashSet nodes3 = this.nodes;
                final String key = (String) entryKey;
                nodes3.add(key);
                break;
            case 2:
                HashSet nodes2 = this.nodes;
                final String uid = (String) entryKey;
                final TopologySetData oneNodeData = (TopologySetData) entryValue;
                nodes2.add(uid);
                oneNodeData.mTopologySet.forEach(
                        new NodeCollector(nodes2, 3));
                break;
            default:
                HashSet nodes4 = this.nodes;
                final String key2 = (String) entryKey;
                nodes4.add(key2);
                break;
        }
    }
}
