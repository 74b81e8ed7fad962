/*
 * Tests the DataSync manager as a client of DBR, with the DBR recorder standing in for the link.
 * An outgoing module message is captured as a frame, and its JSON is decoded. The same JSON is
 * then fed back through the link channel's message listener as inbound frames, to check which ones
 * reach a module callback. Last, connection results offered to the protocol manager are checked
 * against what a reachability observer hears. The steps share one singleton manager and must run
 * in the order written.
 */
package app.datasync;

import static org.junit.Assert.assertEquals;

import app.datachannel.DataChannelInfo;
import com.google.gson.Gson;
import com.oplus.onet.datasync.DataSyncMessage;
import com.oplus.onet.dbr.DataBusMsg;
import com.oplus.onet.dbr.DbrClientManager;
import com.oplus.onet.dbr.DbrProtocolManager;
import com.oplus.onet.dbr.DbrRecorder;
import com.oplus.onet.dbr.LinkChannelManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataSync rides on DBR: module messages go out as JSON in type-81 frames and come back to the module's callback. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncRulesTest {
    /**
     * Twelve hex digits, matching the device-id form used elsewhere. It serves as the registered
     * neighbour and as the sender of every injected frame.
     */
    private static final String PEER = "0000000000CC";

    @Test
    public void moduleMessagesAndReachabilityTravelOverDbr() {
        // The router layer is set up before the local id is read and before the manager is
        // initialised. The recorder is installed before sendMessage so that the outgoing frame is
        // captured.
        DbrProtocolManager.SingletonHolder.instance.initTopoAndRouterLayer();
        String local = DbrClientManager.InstanceHolder.instance.getLocalOnetId();
        DataSyncManager manager = DataSyncManager.InstanceHolder.dataSyncManager;
        manager.init();
        DbrRecorder recorder = DbrRecorder.install();
        DbrRecorder.neighbour(PEER);

        // sent: one type-81 frame to the peer, carrying the message as JSON
        manager.sendMessage(PEER, 7, "sync_type", "data");
        assertEquals(1, recorder.sent.size());
        // Each recorder entry is an array whose element 1 holds the raw frame bytes.
        byte[] sent = (byte[]) recorder.sent.get(0)[1];
        // Offset 26 of a DBR frame holds the message type, so 81 marks a DataSync frame.
        assertEquals(81, sent[26]);
        // The decoded JSON is kept and reused unchanged as the payload of the inbound frames
        // below.
        byte[] json = DbrRecorder.payload(sent);
        DataSyncMessage message = new Gson().fromJson(new String(json), DataSyncMessage.class);
        assertEquals(7, message.getModuleId());
        assertEquals("sync_type", message.getType());
        assertEquals("data", message.getPayload());

        // received: the same bytes from the peer reach module 7's callback; other types and modules are dropped
        List<String> received = new CopyOnWriteArrayList<>();
        manager.registerModuleCallback(7, (from, msg) -> received.add(from + " " + msg.getType() + " " + msg.getPayload()));
        DataChannelInfo channel = new DataChannelInfo();
        channel.dvd = PEER;
        channel.protocolType = 1;
        // Three frames with sequence numbers 1, 2 and 3 go to the local id. Only the first counts:
        // the second has type 82, and the third arrives after module 7 has unregistered.
        LinkChannelManager.InstanceHolder.instance.messageListener.onMessageReceived(channel, frame(local, 81, 1, json));
        LinkChannelManager.InstanceHolder.instance.messageListener.onMessageReceived(channel, frame(local, 82, 2, json));
        manager.unregisterModuleCallback(7);
        LinkChannelManager.InstanceHolder.instance.messageListener.onMessageReceived(channel, frame(local, 81, 3, json));
        assertEquals(Collections.singletonList(PEER + " sync_type data"), received);

        // a reachable observer hears at once of a known neighbour, then of changes, until it unregisters
        List<String> reachability = new CopyOnWriteArrayList<>();
        // The observer records each report as "id reachable".
        ReachableObserver observer = (reachable, id) -> reachability.add(id + " " + reachable);
        // PEER is already a known neighbour, so registering produces an immediate "true".
        manager.registerReachableObserver(observer, Collections.singletonList(PEER));
        DbrProtocolManager.SingletonHolder.instance.offerConnectionResult(PEER, false, 1);
        manager.unregisterReachableObserver(observer, Collections.singletonList(PEER));
        // The observer was removed on the line before, so this "true" is not recorded and the list
        // stays at two entries.
        DbrProtocolManager.SingletonHolder.instance.offerConnectionResult(PEER, true, 1);
        assertEquals(Arrays.asList(PEER + " true", PEER + " false"), reachability);
    }

    /**
     * Builds an inbound frame from PEER: PEER is both origin and local source, and `to` is the
     * local destination and the only entry in the destination list.
     */
    private static byte[] frame(String to, int type, long seq, byte[] payload) {
        DataBusMsg.Builder builder = new DataBusMsg.Builder();
        builder.originalAddress = PEER;
        builder.localSrc = PEER;
        builder.localDest = to;
        builder.seq = seq;
        builder.msgType = (byte) type;
        builder.setDesList(Collections.singletonList(to));
        builder.payload = payload;
        return new DataBusMsg(builder).toBytes();
    }
}
