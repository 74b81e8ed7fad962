/*
 * Runs one end-to-end scenario through the service binder: two SDK apps are registered under pids,
 * a published config names their topics, and a static subscriber package is installed. A publisher
 * and a subscriber are then created, and a peer is brought up on the accessory channel; the test
 * writes the peer's frames and reads back what this device writes. Helpers build peer frames with
 * a rising sequence number and cut outgoing frames apart by byte offset to recover DBS messages as
 * JSON. Order matters throughout: the calling pid is set before each binder call so the service
 * can map it to a package, and the peer's hello must come before any topic sync is expected.
 */
package com.oplus.onet.dbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.dbr.DataBusMsg;
import com.oplus.onet.dbr.DbrDevice;
import com.oplus.onet.dbr.LinkChannelManager;
import com.oplus.onet.dbs.DbsTestApps.Client;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.host.ONetHost.LinkClient;

import app.ability2.RusConstants;
import app.codec.GsonProvider;
import app.codec.HexUtils2;
import message.HelloMsgPayload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;

/**
 * DBS through the bound service: SDK apps create publishers and subscribers, a peer connects over DBR (the
 * accessory stand-in's channel, whose far end this test plays), topics are synced, messages and files go both ways,
 * a static subscriber hears by broadcast, and removal takes the topics away again.
 */
@RunWith(RobolectricTestRunner.class)
public class DbsJobTest {
    /**
     * Twelve hex digits: turned into the peer's six-byte device id at setup, used as the source
     * address of every peer frame, and expected back as the fromDevice of the peer's messages.
     */
    static final String PEER = "010203040506";
    static final String PUB = "com.example.pub";
    static final String SUB = "com.example.sub";
    static final String STATIC = "com.example.static";
    /**
     * One Gson serves both directions: it encodes the messages the peer sends and decodes the DBS
     * messages and sync payloads this device writes.
     */
    static final Gson GSON = new Gson();

    /** The ROM update program publishes a newer service config naming the apps' topics, and says so. */
    static void publishTopicConfig(String participants) {
        // The row is inserted before the broadcast, because the broadcast carries only the config
        // name; the test then waits for RusConstants.topicList to gain STATIC, so the config is
        // expected to be read from this row when the broadcast arrives.
        Application ctx = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("filtername", "app_onet_service_config");
        values.put("version", 2);
        values.put("xml", "<onet_service_config><version>2</version>" + participants + "</onet_service_config>");
        ctx.getContentResolver().insert(Uri.parse("content://com.oplus.romupdate.provider.db/update_list"), values);
        ctx.sendBroadcast(new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS").putStringArrayListExtra(
                "ROM_UPDATE_CONFIG_LIST", new ArrayList<>(Collections.singletonList("app_onet_service_config"))));
    }

    /**
     * For example, participant(PUB, "Ability_A", "publisher") yields one topicParticipant element
     * for com.example.pub; several are concatenated into the config body.
     */
    static String participant(String pkg, String topic, String role) {
        return "<topicParticipant packageName=\"" + pkg + "\"><topic name=\"" + topic + "\" role=\"" + role + "\"/></topicParticipant>";
    }

    static List<ONetTopic> topic(String name) {
        // Topics go out with 100 as the second argument, but the assertions on topics this device
        // syncs or sends back expect 0 there.
        return Collections.singletonList(new ONetTopic(name, 100));
    }

    static DbsMessage data(String topic, String payload) {
        return new DbsMessage.Builder().setType("msg_normal_topic_data").setTopic(new ONetTopic(topic, 100))
                .setPayload(payload).build();
    }

    static DbsMessage sync(Map<String, ?> topics) {
        return new DbsMessage.Builder().setType("msg_topic_sync").setPayload(GSON.toJson(topics)).build();
    }

    /**
     * Shared by all frames built in the class, starting at 1 and incremented once per frame, so
     * each peer frame carries a new sequence number.
     */
    private static long seq = 1;

    /** A frame as the peer's DBR writes it: from the peer, to this device. */
    static byte[] peerFrame(String local, int type, byte[] payload) {
        DataBusMsg.Builder builder = new DataBusMsg.Builder();
        // The original and local source are both PEER and the destination list holds only this
        // device, so the frame reads as a single direct hop.
        builder.originalAddress = PEER;
        builder.localSrc = PEER;
        builder.localDest = local;
        builder.seq = seq++;
        builder.msgType = (byte) type;
        builder.setDesList(Collections.singletonList(local));
        builder.payload = payload;
        return new DataBusMsg(builder).toBytes();
    }

    /** The peer's DBS sends a message (DBR type 82, the message as JSON). */
    static void peerSends(AccessoryHost.Channel channel, String local, DbsMessage message) {
        // The whole DbsMessage is serialized with Gson and UTF-8 encoded as the frame payload.
        channel.write(1, peerFrame(local, 82, GSON.toJson(message).getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] payloadOf(byte[] frame) {
        // Reads a four-byte count at offset 44 (ByteBuffer's default big-endian order), skips that
        // many six-byte entries after the 48-byte header, reads a four-byte extension length, and
        // returns what follows the extension; with count 1 and extension 0, the length is at 54
        // and the payload starts at 58.
        int count = ByteBuffer.wrap(frame, 44, 4).getInt();
        int extension = ByteBuffer.wrap(frame, 48 + count * 6, 4).getInt();
        return Arrays.copyOfRange(frame, 48 + count * 6 + 4 + extension, frame.length);
    }

    static byte[] nextFrame(AccessoryHost.Channel channel, int type) {
        // A one-element array lets the lambda pass out the packet that matched.
        AccessoryHost.Packet[] packet = new AccessoryHost.Packet[1];
        assertTrue("no frame of type " + type, ONetHost.waitFor(() -> {
            // Reading drains the channel: frames of other types are consumed and dropped here, so
            // a later call cannot find them.
            while ((packet[0] = channel.read()) != null) {
                // Byte 26 of the frame is compared with the wanted type.
                if (packet[0].data[26] == type) {
                    return true;
                }
            }
            return false;
        }, 5_000));
        return packet[0].data;
    }

    /** The next DBS message of the type this device sent the peer (other frames are passed over). */
    static DbsMessage nextDbs(AccessoryHost.Channel channel, String type) {
        // Each nextFrame call fails its assertion after 5 seconds without a frame, so this loop
        // ends either with a match or with a failed test, never by looping on forever.
        while (true) {
            DbsMessage message = GSON.fromJson(new String(payloadOf(nextFrame(channel, 82)), StandardCharsets.UTF_8),
                    DbsMessage.class);
            if (type.equals(message.getType())) {
                return message;
            }
        }
    }

    static Map<String, Set<ONetTopic>> topicsOf(DbsMessage sync) {
        // The sync payload is a JSON string, so it is cast and decoded; the TypeToken keeps the
        // generic map-of-sets type that Gson needs.
        return GSON.fromJson((String) sync.getPayload(), new TypeToken<Map<String, Set<ONetTopic>>>() { }.getType());
    }

    @Test
    public void publishSubscribeSyncFilesAndRemoveWithAPeer() throws Exception {
        DeviceInfo peer = new DeviceInfo();
        // The device id is the six bytes that PEER's hex spells, so the link identifies the peer
        // by the same value the frames use.
        peer.setDeviceId(HexUtils2.hexToBytes(PEER));
        peer.setName("Peer");
        peer.setMajor(2);
        peer.setBtMac("AA:BB:CC:DD:EE:01");
        ONetHost host = ONetHost.start(Collections.singletonList(peer), null);
        Application ctx = RuntimeEnvironment.getApplication();
        // The singleton manager, whose sessions and file requests the test inspects directly.
        DbsManager dbs = DbsManager.Holder.instance;
        // The pids given here are the ones passed to ShadowBinder.setCallingPid before each binder
        // call, so each call resolves to its app's package.
        DbsTestApps.runApp(PUB, 1001);
        DbsTestApps.runApp(SUB, 1002);
        publishTopicConfig(participant(PUB, "Ability_A", "publisher") + participant(SUB, "Ability_A", "subscriber")
                + participant(STATIC, "Ability_B", "subscriber"));
        // STATIC is the last participant in the config, so its presence shows the whole config has
        // been taken in.
        assertTrue(ONetHost.waitFor(() -> RusConstants.topicList.containsKey(STATIC), 5_000));

        // an app that declares a static subscriber is installed: its topics are read from its xml
        DbsTestApps.installStaticSubscriber(STATIC, "<subscribers><topicSubscriber action=\"com.example.static.DBS\">"
                + "<topic name=\"Ability_B\"/></topicSubscriber></subscribers>");
        // The package-added broadcast is what makes DBS read the static subscriber's xml and open
        // a session for it, as the next wait checks.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + STATIC)));
        assertTrue(ONetHost.waitFor(() -> dbs.getSessions().containsKey(STATIC), 5_000));

        Client pub = new Client();
        ShadowBinder.setCallingPid(1001);
        host.binder.createPublisher(topic("Ability_A"), new Bundle(), pub);
        assertTrue(pub.saw("operation_result_event createPublisher success"));
        Client sub = new Client();
        ShadowBinder.setCallingPid(1002);
        host.binder.createSubscriber(topic("Ability_A"), new Bundle(), sub);
        assertTrue(sub.saw("operation_result_event createSubscriber success"));

        // with no device around, a publication reaches the local subscriber only
        ShadowBinder.setCallingPid(1001);
        // The subscriber gets the message locally, yet the publish result is still reported as an
        // error.
        host.binder.publish(data("Ability_A", "local"), new Bundle(), pub);
        assertTrue(sub.saw("state_msg_received"));
        assertEquals("local", ((DbsMessage) sub.last("state_msg_received").getParcelable("key_msg")).getPayload());
        assertTrue(pub.saw("operation_result_event publish error"));

        // the peer connects over Bluetooth; after the hellos it is reachable, and hears this device's topics
        ShadowBinder.setCallingPid(4321);
        // The link client's pid belongs to no registered app.
        LinkClient link = new LinkClient();
        host.binder.init(link);
        // the link manager listens to the framework's channels once it says it is ready
        assertTrue(ONetHost.waitFor(() -> link.ready, 5_000));
        AccessoryHost.get().peerConnects(peer, 2, 0);
        assertTrue(ONetHost.waitFor(() -> !AccessoryHost.get().channels().isEmpty(), 5_000));
        AccessoryHost.Channel channel = AccessoryHost.get().channels().get(0);
        // The first type-3 frame this device writes is its hello; its first six bytes, in hex,
        // become the destination address of every later peer frame.
        String local = HexUtils2.bytesToHex(Arrays.copyOfRange(nextFrame(channel, 3), 0, 6));
        DbrDevice.DbrDeviceParams params = new DbrDevice.DbrDeviceParams();
        params.onetId = PEER;
        params.deviceName = "Peer";
        params.linkType = 1;
        params.linkCost = 4;
        params.mprMode = 0;
        params.protocol = 1;
        DbrDevice peerDevice = new DbrDevice(params);
        peerDevice.putDeviceIdBond(1, PEER);
        // The peer answers with its own hello; only after this does this device send its topic
        // sync, which the next line waits for.
        channel.write(1, peerFrame(local, 3, GsonProvider.serializePayload(new HelloMsgPayload(peerDevice))));
        Map<String, Set<ONetTopic>> ours = topicsOf(nextDbs(channel, "msg_topic_sync"));
        // The pub set holds only Ability_A, while the sub set holds Ability_A from the SDK
        // subscriber and Ability_B from the static one.
        assertEquals(Collections.singleton(new ONetTopic("Ability_A", 0)), ours.get("pub"));
        assertEquals(new java.util.HashSet<>(Arrays.asList(new ONetTopic("Ability_A", 0), new ONetTopic("Ability_B", 0))),
                ours.get("sub"));

        // the peer subscribes to Ability_A: the publisher hears of it, and its publication goes to the peer
        pub.events.clear();
        // Events and bundles are cleared together so that last() still finds each event's bundle
        // at the same index.
        pub.bundles.clear();
        // The sync holds only a "sub" entry, so the peer declares itself a subscriber of Ability_A
        // and nothing else.
        peerSends(channel, local, sync(Collections.singletonMap("sub", topic("Ability_A"))));
        assertTrue(pub.saw("state_sub_available"));
        // key_sub maps each topic of the publisher to the ids of the peers subscribed to it, here
        // Ability_A to PEER alone.
        assertEquals(Collections.singletonMap(new ONetTopic("Ability_A", 0), Collections.singletonList(PEER)),
                pub.last("state_sub_available").getSerializable("key_sub"));
        ShadowBinder.setCallingPid(1001);
        host.binder.publish(data("Ability_A", "to peer"), new Bundle(), pub);
        // nextDbs skips any other DBS messages, such as further syncs, until the data message
        // arrives.
        DbsMessage published = nextDbs(channel, "msg_normal_topic_data");
        assertEquals("to peer", published.getPayload());
        assertEquals(new ONetTopic("Ability_A", 0), published.getTopic());
        assertTrue(pub.saw("operation_result_event publish success"));

        // the peer's publications reach the SDK subscriber by its callback, the static one by a broadcast
        peerSends(channel, local, data("Ability_A", "from peer"));
        // The subscriber already holds the earlier "local" message, so last() is not null here,
        // and the wait ends only when the newest message carries the peer's payload.
        assertTrue(ONetHost.waitFor(() -> "from peer".equals(
                ((DbsMessage) sub.last("state_msg_received").getParcelable("key_msg")).getPayload()), 5_000));
        assertEquals(PEER, ((DbsMessage) sub.last("state_msg_received").getParcelable("key_msg")).getFromDevice());
        peerSends(channel, local, data("Ability_B", "for static"));
        List<Intent> broadcasts = Shadows.shadowOf(ctx).getBroadcastIntents();
        // The static subscriber is reached by a broadcast that carries its declared action and is
        // addressed to its package.
        assertTrue(ONetHost.waitFor(() -> broadcasts.stream().anyMatch(i -> "com.example.static.DBS".equals(i.getAction())
                && STATIC.equals(i.getPackage())), 5_000));

        // a file from the peer: offered, accepted by the subscriber, then taken into its uri
        peerSends(channel, local, new DbsMessage.Builder().setType("msg_file_transfer_request").setTopic(new ONetTopic("Ability_A", 0))
                .setPayload("in.txt").setOperationId("file-1").build());
        assertTrue(sub.saw("file_state_request"));
        assertEquals("in.txt", sub.last("file_state_request").getString("file_bundle_key_name"));
        Uri target = Uri.parse("content://com.example.sub.files/in.txt");
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Registering the stream makes writes to the target uri land in received, where the bytes
        // are checked later.
        Shadows.shadowOf(ctx.getContentResolver()).registerOutputStream(target, received);
        Bundle accept = new Bundle();
        accept.putBoolean("options_key_is_receive", true);
        accept.putParcelable("options_key_file_uri", target);
        ShadowBinder.setCallingPid(1002);
        // Calling pid 1002 ties the answer to the subscriber's package; the acceptance goes to the
        // peer as the string "true" under the same operation id.
        host.binder.receiveFile("file-1", accept);
        DbsMessage answer = nextDbs(channel, "msg_file_transfer_response");
        assertEquals("true", answer.getPayload());
        assertEquals("file-1", answer.getOperationId());
        // The file is sent only after the acceptance has been read from the channel.
        channel.sendFile("file-1", "in.txt", "peer file".getBytes(StandardCharsets.UTF_8));
        assertTrue(sub.saw("file_state_success"));
        assertEquals("peer file", received.toString("UTF-8"));

        // a file the subscriber does not want: cancelling refuses the peer's offer
        peerSends(channel, local, new DbsMessage.Builder().setType("msg_file_transfer_request").setTopic(new ONetTopic("Ability_A", 0))
                .setPayload("no.txt").setOperationId("file-2").build());
        // The offer is recorded under its operation id before the file arrives.
        assertTrue(ONetHost.waitFor(() -> dbs.getFileRequestMap().containsKey("file-2"), 5_000));
        channel.sendFile("file-2", "no.txt", "unwanted".getBytes(StandardCharsets.UTF_8));
        // The cancel is issued only once a file channel is open under file-2, so the refusal
        // reaches the peer's side of the channel.
        assertTrue(ONetHost.waitFor(() -> LinkChannelManager.InstanceHolder.instance.fileChannelsById.containsKey("file-2"), 5_000));
        host.binder.cancelFile("file-2", new Bundle());
        assertTrue(ONetHost.waitFor(() -> channel.filesRefused.contains("file-2"), 5_000));

        // the publisher's file: offered to the subscribing peer, sent once the peer accepts
        File file = new File(ctx.getCacheDir(), "out.txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        ShadowBinder.setCallingPid(1001);
        pub.events.clear();
        pub.bundles.clear();
        host.binder.publish(new DbsMessage.Builder().setType("msg_file").setTopic(new ONetTopic("Ability_A", 100))
                .setPayload(Uri.fromFile(file)).build(), new Bundle(), pub);
        // The offer carries only the file name, and its operation id is generated by this device,
        // so the peer's answer echoes the id read from the offer.
        DbsMessage offer = nextDbs(channel, "msg_file_transfer_request");
        assertEquals("out.txt", offer.getPayload());
        assertTrue(pub.saw("operation_result_event publish success"));
        peerSends(channel, local, new DbsMessage.Builder().setType("msg_file_transfer_response").setTopic(new ONetTopic("Ability_A", 0))
                .setPayload("true").setOperationId(offer.getOperationId()).build());
        assertTrue(pub.saw("file_state_success"));
        // The bytes the peer side received are looked up by that same operation id.
        assertArrayEquals("file body".getBytes(StandardCharsets.UTF_8), channel.filesReceived.get(offer.getOperationId()));

        // removing takes the topics away, here and at the peer
        ShadowBinder.setCallingPid(1002);
        host.binder.removeSubscriber(topic("Ability_A"), new Bundle(), sub);
        assertTrue(sub.saw("operation_result_event removeSubscriber success"));
        // Removing its only role removes the package's session altogether.
        assertFalse(dbs.getSessions().containsKey(SUB));
        ShadowBinder.setCallingPid(1001);
        host.binder.removePublisher(topic("Ability_A"), new Bundle(), pub);
        assertTrue(pub.saw("operation_result_event removePublisher success"));
        assertFalse(dbs.getSessions().containsKey(PUB));
        Map<String, Set<ONetTopic>> left;
        // Several syncs can follow the removals, so they are read until one has no "pub" entry;
        // that sync's sub set holds only the static subscriber's Ability_B.
        do {
            left = topicsOf(nextDbs(channel, "msg_topic_sync"));
        } while (left.containsKey("pub"));
        assertEquals(Collections.singleton(new ONetTopic("Ability_B", 0)), left.get("sub"));
    }
}
