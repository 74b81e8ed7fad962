/*
 * Drives DBR routing through its singletons: DbrClientManager for sends, and DbrProtocolManager
 * for retransmission, hello handling and its neighbour, router and topology tables. DbrRecorder is
 * registered as the protocol 9 data channel, so each outgoing frame is recorded with the device id
 * of its channel. setUp empties every table these singletons hold, because they persist from one
 * test to the next. Tests plant neighbours with DbrRecorder.neighbour and routes as RouterSetData
 * (next hop, total cost), then send or feed frames. They read the recorded frames by offset:
 * original address at 0, sequence at 6, localSrc at 14 and localDest at 20.
 */
package com.oplus.onet.dbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.datachannel.DataChannelInfo;
import app.datachannel.SendCallback;
import app.ui.util.DispatchRunnable;
import app.util3.CommonUtils;
import onet.topology.WeightedGraph;
import topology2.RouterSetData;
import topology2.TopologyBase;
import topology2.TopologyProperty;
import topology2.TopologySetData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Next hops, argument checks, forwarding, the router table and the neighbour/topology tables of DBR. */
@RunWith(RobolectricTestRunner.class)
public class RoutingRulesTest {
    /**
     * Twelve hex digits each, six bytes in a frame. HOP is the next hop for the far devices, NEAR
     * is a direct neighbour, and UNKNOWN appears in no table.
     */
    private static final String HOP = "0000000000AA";
    private static final String FAR1 = "0000000000B1";
    private static final String FAR2 = "0000000000B2";
    private static final String NEAR = "0000000000CC";
    private static final String UNKNOWN = "0000000000DD";

    private final DbrClientManager client = DbrClientManager.InstanceHolder.instance;
    private final DbrProtocolManager protocol = DbrProtocolManager.SingletonHolder.instance;
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Records results as text. For argument errors, the id argument of onFailure holds a message
     * rather than a device id, as the expected strings below show.
     */
    private final SendCallback callback = new SendCallback() {
        @Override public void onSuccess() { results.add("ok"); }
        @Override public void onFailure(String id, int code) { results.add("fail " + id + " " + code); }
    };
    private DbrRecorder recorder;

    @Before
    public void setUp() {
        // The singletons keep their tables between tests, so each one is emptied here before this
        // test's recorder is installed.
        protocol.initTopoAndRouterLayer();
        protocol.neighborBase.neighborTable.clear();
        protocol.neighborBase.idMappingTable.clear();
        protocol.neighborBase.reverseMap.clear();
        protocol.router.routerSetDataByName.clear();
        protocol.topology.mTopologyTable.clear();
        protocol.topology.mMultiProtocolTable.clear();
        protocol.topology.mLocalTopologySetData.mTopologySet.clear();
        LinkChannelManager.InstanceHolder.instance.channelsByProtocol.clear();
        // Installed last, so this recorder replaces any earlier one as the protocol 9 channel, and
        // its sent list receives this test's frames.
        recorder = DbrRecorder.install();
    }

    /** Sent frames by the channel they went to: destination list, or for a forwarded frame, fields. */
    private Map<String, List<String>> sentDestinations() {
        // Keyed by the channel's device id, so a later frame to the same channel replaces the
        // earlier list. Sorting keeps the comparison independent of how destinations were grouped.
        Map<String, List<String>> byChannel = new HashMap<>();
        for (Object[] sent : recorder.sent) {
            List<String> destinations = new ArrayList<>(DbrRecorder.destinations((byte[]) sent[1]));
            Collections.sort(destinations);
            byChannel.put((String) sent[0], destinations);
        }
        return byChannel;
    }

    @Test
    public void unicastTargetsAreGroupedByNextHop() {
        DbrRecorder.neighbour(HOP);
        DbrRecorder.neighbour(NEAR);
        // FAR1 and FAR2 are reachable only through HOP, at total cost 8, so they share one next
        // hop.
        protocol.router.routerSetDataByName.put(FAR1, new RouterSetData(HOP, 8));
        protocol.router.routerSetDataByName.put(FAR2, new RouterSetData(HOP, 8));

        // Trace: FAR1 and FAR2 route to HOP, NEAR is its own next hop, and UNKNOWN has no route.
        // So two frames go out, one per next hop, and UNKNOWN is reported rather than sent.
        client.sendMsgAutoLink(Arrays.asList(FAR1, FAR2, NEAR, UNKNOWN), "x".getBytes(StandardCharsets.UTF_8), 81, callback);

        Map<String, List<String>> expected = new HashMap<>();
        expected.put(HOP, Arrays.asList(FAR1, FAR2));
        expected.put(NEAR, Collections.singletonList(NEAR));
        assertEquals(expected, sentDestinations());
        for (Object[] sent : recorder.sent) {
            assertEquals(sent[0], DbrRecorder.id((byte[]) sent[1], 20)); // localDest is the next hop
        }
        // One success per frame sent, two here. The unroutable target gives no callback failure,
        // only a -607 error among the recorder's events.
        assertEquals(Arrays.asList("ok", "ok"), results);
        assertTrue(recorder.events.contains("error " + UNKNOWN + " -607"));
    }

    @Test
    public void badArgumentsAndEmptyNeighbourhoodsFail() {
        byte[] msg = "x".getBytes(StandardCharsets.UTF_8);
        // Four failures, in order. Type 41 through the unicast call gives -609, and so does an
        // empty message. broadcastMsg with the unicast type 81 gives -609. A proper broadcast with
        // no neighbours planted yet gives -612.
        client.sendMsgAutoLink(Collections.singletonList(NEAR), msg, 41, callback);
        client.sendMsgAutoLink(Collections.singletonList(NEAR), new byte[0], 81, callback);
        client.broadcastMsg(msg, 81, callback);
        client.broadcastMsg(msg, 41, callback);
        assertEquals(Arrays.asList("fail Illegal argument err ! -609", "fail Illegal argument err ! -609",
                "fail Illegal argument err ! -609", "fail Neighbors is empty -612"), results);
        // None of the four calls puts a frame on any channel.
        assertTrue(recorder.sent.isEmpty());
    }

    @Test
    public void framesForOthersAreForwardedAndBroadcastsFlooded() {
        // The local id comes from the client, so the frame can name this device both as localDest
        // and as one of its destinations.
        String local = client.getLocalOnetId();
        DbrRecorder.neighbour(HOP);
        DbrRecorder.neighbour(NEAR);
        protocol.router.routerSetDataByName.put(FAR1, new RouterSetData(HOP, 8));

        // a data frame NEAR sent to this device and FAR1 goes on to FAR1's next hop, as from here
        DataBusMsg.Builder builder = new DataBusMsg.Builder();
        builder.originalAddress = NEAR;
        builder.localSrc = NEAR;
        builder.localDest = local;
        builder.seq = 42;
        builder.msgType = 81;
        builder.setDesList(new ArrayList<>(Arrays.asList(local, FAR1)));
        builder.payload = new byte[] {1};
        // Trace: the list [local, FAR1] loses this device's own entry, and FAR1 routes via HOP, so
        // exactly one frame goes to HOP.
        protocol.tryRetransmit(new DataBusMsg(builder), 81);
        assertEquals(1, recorder.sent.size());
        byte[] forwarded = (byte[]) recorder.sent.get(0)[1];
        assertEquals(HOP, recorder.sent.get(0)[0]);
        // The original address and sequence are kept from NEAR's frame, while localSrc becomes
        // this device and localDest the next hop.
        assertEquals(NEAR, DbrRecorder.id(forwarded, 0));
        assertEquals(42, java.nio.ByteBuffer.wrap(forwarded, 6, 8).getLong());
        assertEquals(local, DbrRecorder.id(forwarded, 14));
        assertEquals(HOP, DbrRecorder.id(forwarded, 20));
        assertEquals(Collections.singletonList(FAR1), DbrRecorder.destinations(forwarded));

        // a broadcast from NEAR goes to every other neighbour
        recorder.sent.clear();
        // The builder is reused, so the broadcast still comes from NEAR with sequence 42; only its
        // type and destination list change.
        builder.msgType = 41;
        builder.setDesList(new ArrayList<>(Collections.singletonList(local)));
        protocol.tryRetransmit(new DataBusMsg(builder), 41);
        // NEAR, the sender, gets no copy; HOP gets one whose destination list holds just HOP.
        assertEquals(Collections.singletonMap(HOP, Collections.singletonList(HOP)), sentDestinations());
    }

    @Test
    public void theRouterTakesTheCheapestPath() {
        // Three nodes with symmetric edges: L–A and A–B cost 4, L–B costs 100. Each node's set
        // lists its neighbours with the link cost.
        ConcurrentHashMap<String, TopologySetData> table = new ConcurrentHashMap<>();
        table.put("L", node("A", 4, "B", 100));
        table.put("A", node("L", 4, "B", 4));
        table.put("B", node("A", 4, "L", 100));
        WeightedGraph graph = new WeightedGraph();
        assertTrue(graph.createGraph(table));

        // From L, B is cheaper through A (4 + 4 = 8) than directly (100), so its next hop is A at
        // total 8. A is direct at 4, and L gets no route to itself.
        ConcurrentHashMap<String, RouterSetData> routes = CommonUtils.computeShortestRoutes(graph, "L");
        assertEquals("A", routes.get("B").nextHop);
        assertEquals(8, routes.get("B").linkCostTotal);
        assertEquals("A", routes.get("A").nextHop);
        assertEquals(4, routes.get("A").linkCostTotal);
        assertFalse(routes.containsKey("L"));
    }

    private static TopologySetData node(String neighbour1, int cost1, String neighbour2, int cost2) {
        TopologySetData set = new TopologySetData();
        // The cost is the first TopologyProperty argument and the neighbour id the fourth; the
        // other arguments are fixed at 1 here.
        set.addTopologyProperty(neighbour1, new TopologyProperty(cost1, 1, 1, neighbour1, 1));
        set.addTopologyProperty(neighbour2, new TopologyProperty(cost2, 1, 1, neighbour2, 1));
        return set;
    }

    /** An MPR peer's hello from NEAR over protocol 1 with the given link types. */
    private static DbrDevice.DbrDeviceParams mprHelloParams(int linkType) {
        DbrDevice.DbrDeviceParams params = new DbrDevice.DbrDeviceParams();
        params.onetId = NEAR;
        params.deviceName = "near";
        params.linkType = linkType;
        // The cost is derived from the link type through CommonUtils, so cost and type always
        // agree in these hellos.
        params.linkCost = CommonUtils.getLinkCost(linkType);
        params.mprMode = 1;
        params.protocol = 1;
        return params;
    }

    @Test
    public void helloAndDisconnectKeepTheTables() {
        // Link type 3 is used so that removing type 1 below leaves type 2, and removing type 2
        // afterwards leaves nothing.
        DbrDevice.DbrDeviceParams params = mprHelloParams(3);
        DbrDevice hello = new DbrDevice(params);
        hello.putDeviceIdBond(1, NEAR);

        // an MPR peer's hello: it becomes a neighbour here, and this device a neighbour of it in the topology
        protocol.topologyHandler.handleHello(hello);
        TopologyBase topology = protocol.topology;
        assertTrue(topology.getAllNeighbors().contains(NEAR));
        assertTrue(topology.mTopologyTable.get(NEAR).mTopologySet.containsKey(topology.mLocalOnetId));
        assertEquals(NEAR, topology.getAdaptiveProtocolId(NEAR));

        // losing one of the two link types keeps the edge, losing the last drops it
        assertTrue(topology.removeTopologyProperty(1, 1, NEAR, topology.mLocalOnetId));
        assertEquals(2, topology.mTopologyTable.get(NEAR).mTopologySet.get(topology.mLocalOnetId).mLinkType);
        assertFalse(topology.removeTopologyProperty(2, 1, NEAR, topology.mLocalOnetId));
        assertFalse(topology.mTopologyTable.get(NEAR).mTopologySet.containsKey(topology.mLocalOnetId));

        // a non-MPR peer's hello makes it reachable; its channel's disconnect makes it unreachable again
        params.onetId = HOP;
        params.mprMode = 0;
        DbrDevice plain = new DbrDevice(params);
        plain.putDeviceIdBond(1, HOP);
        // HOP is merged into the neighbour base before its events run; the merge callback does
        // nothing here.
        protocol.mergeNeighborBase(plain, true, true, (merged, device) -> { });
        // Run on this thread, the task with 1 reports HOP reachable. With 0 below, it reports HOP
        // disconnected and removes it from the neighbour table and from the id list.
        new DbrEventTask(protocol, plain, 1).run();
        assertTrue(recorder.events.contains("reachable [" + HOP + "]"));
        assertTrue(protocol.findDeviceInNeighbor(HOP));
        new DbrEventTask(protocol, plain, 0).run();
        assertTrue(recorder.events.contains("disconnected [" + HOP + "]"));
        assertFalse(protocol.findDeviceInNeighbor(HOP));
        assertFalse(protocol.getAllOnetIds().contains(HOP));
    }

    @Test
    public void aPeerLinkedOverTwoProtocolsKeepsTheOtherLinkWhenOneGoes() {
        DbrDevice hello = new DbrDevice(mprHelloParams(1));
        hello.putDeviceIdBond(1, NEAR);
        protocol.topologyHandler.handleHello(hello);
        // the peer's topology sync adds its link to this device over protocol 2, link type 2
        TopologyBase topology = protocol.topology;
        TopologySetData peerSet = new TopologySetData();
        // Protocol 2, link type 2, at getLinkCost(2), for the edge from NEAR to this device, in
        // the form a topology sync from NEAR carries.
        peerSet.addTopologyProperty(topology.mLocalOnetId,
                new TopologyProperty(CommonUtils.getLinkCost(2), 2, 1, "local", 2));
        ConcurrentHashMap<String, TopologySetData> sync = new ConcurrentHashMap<>();
        sync.put(NEAR, peerSet);
        // After the merge, the edge from NEAR to this device holds both the protocol 1 and the
        // protocol 2 link.
        topology.addMultiNodeTopology(sync);

        // losing the protocol 1 link leaves the peer linked over protocol 2
        assertTrue(topology.removeTopologyProperty(1, 1, NEAR, topology.mLocalOnetId));
        assertEquals(2, topology.mTopologyTable.get(NEAR).mTopologySet.get(topology.mLocalOnetId).mLinkType);

        // a protocol 1 link of type 1 comes back; losing the cheaper protocol 2 link leaves the summary at its cost
        TopologySetData backSet = new TopologySetData();
        // A protocol 1, type 1 link is added again, so the next removal shows the summary cost
        // recomputed from what remains.
        backSet.addTopologyProperty(topology.mLocalOnetId, new TopologyProperty(CommonUtils.getLinkCost(1), 1, 1, "local", 1));
        sync.put(NEAR, backSet);
        topology.addMultiNodeTopology(sync);
        assertTrue(topology.removeTopologyProperty(2, 2, NEAR, topology.mLocalOnetId));
        // Once the protocol 2 link is gone, the summary cost equals getLinkCost(1), the cost of
        // the only remaining link.
        assertEquals(CommonUtils.getLinkCost(1), topology.mTopologyTable.get(NEAR).mTopologySet.get(topology.mLocalOnetId).mLinkCost);
    }

    @Test
    public void aChannelClosedBeforeAnyHelloIsReportedDisconnected() {
        DataChannelInfo info = new DataChannelInfo();
        info.dvd = HOP;
        info.protocolType = 1;
        info.connectionType = 1;
        // buildChannelInfo turns the raw channel description into a DbrDevice for HOP, and
        // dispatching it with event 4 enters HOP in the neighbour table.
        DbrDevice channel = LinkChannelManager.InstanceHolder.instance.buildChannelInfo(info);
        new DispatchRunnable(protocol, channel, 4).run();
        assertTrue(protocol.neighborBase.neighborTable.containsKey(HOP));

        // no hello came over it, so it has no id mapping; its disconnect is still handled and reported
        new DbrEventTask(protocol, channel, 0).run();
        // The disconnect is reported and the entry removed, even though HOP was only ever present
        // in the neighbour table.
        assertTrue(recorder.events.contains("disconnected [" + HOP + "]"));
        assertFalse(protocol.neighborBase.neighborTable.containsKey(HOP));
    }
}
