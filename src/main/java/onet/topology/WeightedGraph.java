/*
 * Builds a dense matrix of link costs from a topology table. createGraph gathers every node id
 * that appears as a node or a neighbor and numbers them from 0 to size-1 in vertexIndex. It fills
 * the matrix with 65535 off the diagonal and 0 on it, then walks the table again to write the link
 * costs. getVertexId maps an index back to its node id.
 */
package onet.topology;

import com.oplus.onet.dbr.DbrCollectionFactory;
import com.oplus.onet.dbr.DbrResultConsumer;
import com.oplus.onet.dbr.DbrValueFunction;

import app.debug.AppUtils;

import topology2.TopologySetData;

import java.util.HashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class WeightedGraph {
    private static final String TAG = "DBR_WeightedGraph";
    /**
     * size, vertexIndex and linkCosts describe the same graph; createGraph resets size and
     * vertexIndex first and replaces linkCosts only when nodes are found.
     */
    public int size;
    public final HashMap<String, Integer> vertexIndex = new HashMap<>();
    public int[][] linkCosts;

    /**
     * Each call builds the reversed map anew from vertexIndex, so one lookup costs time linear in
     * the number of vertices.
     */
    public final String getVertexId(int vertex) {
        // Reverse the vertex index to look up the node id of a vertex
        return (String) ((Map) vertexIndex.entrySet().stream()
                .collect(Collectors.toMap(DbrValueFunction.valueGetter, DbrCollectionFactory.KEY_MAPPER)))
                .get(vertex);
    }

    /**
     * Add all distance costs to the graph.
     * @param topologyTable A map between nodes and everybody the node is directly connected to,
     *                      with their properties.
     */
    public final boolean createGraph(ConcurrentHashMap<String, TopologySetData> topologyTable) {
        AppUtils.logDebug(TAG, "parseTopology, create weighted graph, topologyTable=" + topologyTable);
        size = 0;
        vertexIndex.clear();
        // HashSet iteration order decides the vertex numbering, so a node's index can differ
        // between calls.
        HashSet<String> nodes = new HashSet<>();
        topologyTable.forEach(
                new NodeCollector(nodes, 0));
        size = nodes.size();
        // An empty table returns false and leaves size at 0 while the previous linkCosts array
        // stays in place.
        if (size <= 0) {
            return false;
        }
        int index = 0;
        for (String node : nodes) {
            vertexIndex.put(node, index);
            index++;
        }
        linkCosts = new int[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // Vertices start unconnected at the maximum cost
                if(i != j){
                    linkCosts[i][j] = 65535;
                } else {
                    linkCosts[i][j] = 0;
                }
            }
        }
        // This second pass over the table runs only after every vertex has an index and every cell
        // holds its default.
        topologyTable.forEach(
                new DbrResultConsumer(this, 1));
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WeightedGraph{");
        stringBuilder.append("mGraphVertex=").append(vertexIndex);
        // Every cell is appended, so the output grows with the square of size.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                stringBuilder
                        .append(", mLinkCosts[")
                        .append(i)
                        .append("][")
                        .append(j)
                        .append("]=")
                        .append(linkCosts[i][j])
                        .toString();
            }
        }
        stringBuilder.append(", mGraphSize=").append(size).append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
