/*
 * A BiConsumer given to forEach over the local topology set. For each neighbour's onet id it
 * serializes a topology payload from the shared tcData and reset flag, builds a single-destination
 * type-1 frame with TopologyLayer.generateSingleMsg, and stores the frame in tcMsgMap under that
 * id.
 */
package com.oplus.onet.dbr;

import app.codec.GsonProvider;
import message.TopoMsgPayload;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class TopoCtrlConsumer implements BiConsumer {
    public final TopologyLayer topologyLayer;
    public final String src;
    public final ConcurrentHashMap tcData;
    public final boolean reset;
    public final HashMap tcMsgMap;

    public TopoCtrlConsumer(TopologyLayer topologyLayer, String str, ConcurrentHashMap concurrentHashMap, boolean z, HashMap hashMap) {
        this.topologyLayer = topologyLayer;
        this.src = str;
        this.tcData = concurrentHashMap;
        this.reset = z;
        this.tcMsgMap = hashMap;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        // Only the key is used. The map value passed as the second argument is ignored.
        String onetId = (String) obj;
        // every node except the source gets its own topology control message
        if (!onetId.equals(this.src)) {
            // The payload is serialized again for every neighbour, and each frame takes its own
            // sequence number from the type-1 counter.
            this.tcMsgMap.put(onetId, this.topologyLayer.generateSingleMsg(
                    GsonProvider.serializePayload(new TopoMsgPayload(this.tcData, this.reset)), onetId, 1));
        }
    }
}
