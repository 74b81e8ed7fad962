/*
 * Builds data-bus frames from a payload and destination list using the local onet id, and produces
 * the topology sync and topology control messages from TopologyBase's tables. It also resolves
 * protocol ids to onet ids through the reverse map, and on a hello it records a peer's protocol
 * binding and neighbour edges in TopologyBase. generateTopoSyncMsg and generateTopoCtrlMsgs
 * serialize a TopoMsgPayload and pass it to generateSingleMsg, which calls generateMsg.
 * generateMsg chooses a sequence counter by message type and returns DataBusMsg.toBytes.
 */
package com.oplus.onet.dbr;

import android.text.TextUtils;

import app.codec.GsonProvider;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import util.ByteArrayUtils;
import app.util3.CommonUtils;
import message.TopoMsgPayload;
import topology2.DuplicateCheck;
import topology2.RouterTable;
import topology2.TopologyBase;
import topology2.TopologyProperty;
import topology2.TopologyRemoveConsumer;
import topology2.TopologySetData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class TopologyLayer {
    public final RouterTable listener;
    public String lastDest;
    /**
     * Must be set before generateMsg, which reads the local onet id from it.
     */
    public ByteArrayUtils localInfo;
    public final TopologyBase topologyBase;
    public int counter;

    public TopologyLayer(TopologyBase topologyBase, RouterTable routerTable) {
        this.topologyBase = topologyBase;
        this.listener = routerTable;
    }

    /**
     * Passes each entry of the topology table to a TopologyRemoveConsumer built with 1, and logs
     * the whole table before and after.
     */
    public final void cleanExpired() {
        TopologyBase base = this.topologyBase;
        AppUtils.logDebug("DBR_TopologyBase", "before clean expired , mTopologyTable=" + base.mTopologyTable);
        base.mTopologyTable.forEach(new TopologyRemoveConsumer(base, 1));
        AppUtils.logDebug("DBR_TopologyBase", "after clean expired , mTopologyTable=" + base.mTopologyTable);
    }

    /**
     * The single destination is also used as localDest. For example, dest "x" gives localDest "x"
     * and a destination list of ["x"].
     */
    public final byte[] generateSingleMsg(byte[] payload, String dest, int type) {
        List<String> desList = new ArrayList();
        desList.add(dest);
        return generateMsg(payload, dest, desList, type);
    }

    public final byte[] generateMsg(byte[] payload, String dest, List<String> desList, int type) {
        // The local onet id serves as both originalAddress and localSrc.
        String onetId = localInfo.getOnetId();
        DataBusMsg.Builder builder = new DataBusMsg.Builder();
        builder.originalAddress = onetId;
        // each message type range has its own sequence counter
        long seq = 0L;
        // Types 1, 2 and 3 each have their own counter, types 41–80 share one, and types 81–120
        // share another. Any other type, for example 10 or 130, gets sequence 0. Each counter's
        // current value is used, and the counter is then advanced.
        if (type == 1) {
            seq = DuplicateCheck.timestampB.getAndIncrement();
        } else if (type == 2) {
            seq = DuplicateCheck.timestampC.getAndIncrement();
        } else if (type == 3) {
            seq = DuplicateCheck.timestampD.getAndIncrement();
        } else if (41 <= type && type < 81) {
            seq = DuplicateCheck.timestampE.getAndIncrement();
        } else if (81 <= type && type < 121) {
            seq = DuplicateCheck.timestampF.getAndIncrement();
        }
        builder.seq = seq;
        builder.localSrc = onetId;
        builder.localDest = dest;
        // Only the low 8 bits are kept. For example, type 130 is stored as -126 in the frame.
        builder.msgType = (byte) type;
        builder.version = (byte) 1;
        builder.reserved = (short) 0;
        builder.flags = (byte) 0;
        builder.protocolFilter = 255;
        builder.linkTypeFilter = 255;
        builder.costFilter = 255;
        builder.idType = (byte) 1;
        builder.setDesList(desList);
        // An empty array rather than null, so toBytes writes an extra-data length of 0.
        builder.extraData = new byte[0];
        builder.extraDataLength = 0;
        builder.payload = payload;
        DataBusMsg builder2 = new DataBusMsg(builder);
        AppUtils.logDebug("DBR_TopologyLayer",
                logging.ErrorLogger.newBuilder("generateMsg succeed! msgType=", type, ", destination=").append(DebugFormatter.formatString(dest))
                .toString());
        return builder2.toBytes();
    }

    /**
     * A null table means the whole topology table is sent. The reset flag is always true, and the
     * frame uses message type 2 and its own counter.
     */
    public final byte[] generateTopoSyncMsg(DbrDevice device, ConcurrentHashMap<String, TopologySetData> topologyTable) {
        String onetId = device.getOnetId();
        TopoMsgPayload payload = topologyTable == null ? new TopoMsgPayload(this.topologyBase.mTopologyTable, true) : new TopoMsgPayload(topologyTable, true);
        return generateSingleMsg(GsonProvider.serializePayload(payload), onetId, 2);
    }

    /**
     * Returns one type-1 frame for each neighbour in the local topology set other than onetId. An
     * empty set gives an empty map. The same table and reset flag go into every payload.
     */
    public final HashMap<String, byte[]> generateTopoCtrlMsgs(ConcurrentHashMap<String, TopologySetData> topologyTable, String onetId, boolean reset) {
        AppUtils.logDebug("DBR_TopologyLayer", "generateTopoCtrlMsg, tcData=" + topologyTable + ", src=" + DebugFormatter.formatString(onetId));
        HashMap<String, byte[]> result = new HashMap<>();
        this.topologyBase.mLocalTopologySetData.mTopologySet.forEach(new TopoCtrlConsumer(this, onetId, topologyTable, reset, result));
        AppUtils.logDebug("DBR_TopologyLayer", "generateTopoCtrlMsg, tcMsgMap=" + result);
        return result;
    }

    /**
     * A protocol id that is not in the reverse map, or maps to an empty id, is returned unchanged
     * only when typeId is 1. For any other typeId the missing or empty value from the map is
     * returned.
     */
    public final String resolveOnetId(String protocolId, int typeId) {
        String onetId = this.topologyBase.mReverseMap.get(protocolId);
        if (TextUtils.isEmpty(onetId) && typeId == 1) {
            return protocolId;
        }
        return onetId;
    }

    /**
     * Works in two phases. First, outside any lock, it records the protocol-to-device-id binding
     * and the reverse device-id-to-onet-id entry. Then, holding the TopologyBase monitor, it adds
     * or merges the peer as a neighbour in the local topology set. If the peer is MPR, it also
     * adds the local node to the peer's entry in the topology table.
     */
    public final void handleHello(DbrDevice dbrDevice) {
        String onetId = dbrDevice.getOnetId();
        int protocol = dbrDevice.getProtocol();
        String closestDeviceId = dbrDevice.getDeviceIdBond(protocol);
        TopologyBase base = this.topologyBase;
        AppUtils.logDebug("DBR_TopologyBase", "addMultiProtocolBase, onetId=" + DebugFormatter.formatString(onetId)
                + ", protocolId=" + DebugFormatter.formatString(closestDeviceId));
        base.logTables("BF addMultiProtocolBase");
        // An existing per-device map is updated in place. A new map only becomes visible through
        // the put below. A second hello on the same protocol replaces the earlier device id.
        ConcurrentHashMap<Integer, String> protocolMap = base.mMultiProtocolTable.get(onetId);
        if (protocolMap == null) {
            protocolMap = new ConcurrentHashMap<>();
        }
        protocolMap.put(protocol, closestDeviceId);
        base.mMultiProtocolTable.put(onetId, protocolMap);
        base.mReverseMap.put(closestDeviceId, onetId);
        base.logTables("AF addMultiProtocolBase");

        TopologyBase nodeBase = this.topologyBase;
        synchronized (nodeBase) {
            nodeBase.logTables("BF addSingleNodeToTopology");
            String peerOnetId = dbrDevice.getOnetId();
            String peerName = dbrDevice.getDeviceName();
            int linkType = dbrDevice.getLinkType();
            int mprMode = dbrDevice.getMprMode();
            int peerProtocol = dbrDevice.getProtocol();
            TopologySetData localSetData = nodeBase.mLocalTopologySetData;
            TopologyProperty property = new TopologyProperty(dbrDevice);
            // A known neighbour gets another edge through addEdgeInfo instead of a replacement
            // property, so edges from several protocols or links can build up.
            TopologyProperty existing = localSetData.getTopologyProperty(peerOnetId);
            if (existing == null) {
                localSetData.addTopologyProperty(peerOnetId, property);
            } else {
                existing.addEdgeInfo(property.mLinkCost, property.mLinkType, peerName, property.mProtocol);
            }
            // an mpr peer also learns this node as its neighbour
            if (mprMode == 1) {
                AppUtils.logDebug("DBR_TopologyBase", "addSingleNodeToTopology, peer is mpr, peer OnetId=" + DebugFormatter.formatString(peerOnetId));
                TopologySetData peerSetData = nodeBase.mTopologyTable.get(peerOnetId);
                if (peerSetData == null) {
                    AppUtils.logWarn("DBR_TopologyBase",
                            "addSingleNodeToTopology, topologySetData is null, create new topologySetData");
                    // A newly created set is only stored by the put at the end of this block.
                    peerSetData = new TopologySetData();
                }
                // The reverse edge's cost comes from the peer's link type through
                // CommonUtils.getLinkCost, and it carries the local MPR mode and name.
                TopologyProperty localProperty = new TopologyProperty(CommonUtils.getLinkCost(linkType), linkType,
                        nodeBase.mLocalMprMode, nodeBase.mLocalName, peerProtocol);
                String localOnetId = nodeBase.mLocalOnetId;
                String localName = nodeBase.mLocalName;
                TopologyProperty existingLocal = peerSetData.getTopologyProperty(localOnetId);
                if (existingLocal == null) {
                    peerSetData.addTopologyProperty(localOnetId, localProperty);
                } else {
                    existingLocal.addEdgeInfo(localProperty.mLinkCost, localProperty.mLinkType, localName, localProperty.mProtocol);
                }
                nodeBase.mTopologyTable.put(peerOnetId, peerSetData);
            }
            nodeBase.logTables("AF addSingleNodeToTopology");
        }

        this.topologyBase.logTables("after handleHelloEvent");
    }

    /**
     * DbrLogConsumer with argument 1 appends each table entry to the builder, producing one debug
     * line labelled with methodName.
     */
    public final void printTopology(ConcurrentHashMap<String, TopologySetData> topologyTable, String methodName) {
        StringBuilder sb = new StringBuilder();
        sb.append("DBR_TRACK print[" + methodName + "], {");
        topologyTable.forEach(new DbrLogConsumer(sb, 1));
        sb.append(" }");
        AppUtils.logDebug("DBR_TopologyLayer", sb.toString());
    }
}
