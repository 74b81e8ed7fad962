/*
 * Feeds DBS messages straight into the DBR event listener held by DbsDataReceiver, as if a peer
 * had sent them, then checks the sessions, remote topic maps, file request records and client
 * callbacks that result. The manager is a singleton whose state outlives each test, so every test
 * starts by re-initializing it and emptying its sessions, remote topic maps and file requests.
 * Participants are placed in sessions directly through the session maps instead of through the
 * binder, and each test's client records the events it is sent.
 */
package com.oplus.onet.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.oplus.onet.dbr.DbrEventCallback;
import com.oplus.onet.dbs.DbsTestApps.Client;

import app.dbs.DbsDataReceiver;
import fileinfo.FileRequestInfo;
import fileinfo.FileSenderInfo;
import participant.BroadcastParticipantInfo;
import participant.SdkParticipantInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What DBS does with what peers send it over DBR: topic data, topic sync and file offers and answers. */
@RunWith(RobolectricTestRunner.class)
public class DbsManagerTest {
    static final DbsManager DBS = DbsManager.Holder.instance;
    static final String PEER = "AABBCCDDEEFF";
    static final ONetTopic TOPIC = new ONetTopic("Topic_A", 100);

    @Before
    public void clear() {
        // init runs before the maps are emptied, so whatever it sets up is cleared as well.
        DBS.init();
        DBS.getSessions().clear();
        DBS.getRemotePubTopics().clear();
        DBS.getRemoteSubTopics().clear();
        DBS.getFileRequestMap().clear();
    }

    /** The peer's message arrives as DBR delivers DBS messages (type 82, the DbsMessage as JSON). */
    static void fromPeer(DbsMessage message) {
        DbrEventCallback dbr = DbsDataReceiver.getInstance().getListener();
        // Type 82 with a JSON body is how DBR hands DBS messages over; PEER becomes the message's
        // fromDevice.
        dbr.onMessageReceived(PEER, 82, new Gson().toJson(message).getBytes(StandardCharsets.UTF_8));
    }

    static DbsSession session(String pkg) {
        // computeIfAbsent returns the same session on repeated calls for one package, creating it
        // with the package name the first time.
        return DBS.getSessions().computeIfAbsent(pkg, DbsSession::new);
    }

    static HashSet<ONetTopic> topics(ONetTopic... topics) {
        // A HashSet makes the equality checks against synced topic sets ignore order.
        return new HashSet<>(Arrays.asList(topics));
    }

    static DbsMessage topicSync(Map<String, Set<ONetTopic>> topics) {
        return new DbsMessage.Builder().setType("msg_topic_sync").setPayload(new Gson().toJson(topics)).build();
    }

    @Test
    public void topicDataGoesToSdkSubscribersFirstThenToStaticOnesByBroadcast() {
        Client both = new Client();
        // com.example.both has both an SDK subscriber and a static subscriber on TOPIC,
        // com.example.static has only a static one, and com.example.other listens to Topic_B only.
        session("com.example.both").getSdkSubscribers().put(
                new SdkParticipantInfo(DbsTopicRole.SDK_SUB, "com.example.both", 4001, 0, both, null), topics(TOPIC));
        session("com.example.both").getStaticSubscribers().put(
                new BroadcastParticipantInfo("com.example.both", "com.example.both.DBS", true), topics(TOPIC));
        session("com.example.static").getStaticSubscribers().put(
                new BroadcastParticipantInfo("com.example.static", "com.example.static.DBS", true), topics(TOPIC));
        Client other = new Client();
        session("com.example.other").getSdkSubscribers().put(
                new SdkParticipantInfo(DbsTopicRole.SDK_SUB, "com.example.other", 4002, 0, other, null),
                topics(new ONetTopic("Topic_B", 100)));

        fromPeer(new DbsMessage.Builder().setType("msg_normal_topic_data").setTopic(TOPIC).setPayload("hi").build());
        assertTrue(both.saw("state_msg_received"));
        DbsMessage got = both.last("state_msg_received").getParcelable("key_msg");
        assertEquals("hi", got.getPayload());
        // The receiving side stamps the sender's id onto the delivered message.
        assertEquals(PEER, got.getFromDevice());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts are sent asynchronously, so the test waits for one instead of checking at
        // once.
        assertTrue(DbsTestApps.waitFor(() -> sent.stream().anyMatch(i -> "com.example.static.DBS".equals(i.getAction())), 5_000));
        Intent broadcast = sent.stream().filter(i -> "com.example.static.DBS".equals(i.getAction())).findFirst().get();
        assertEquals("com.example.static", broadcast.getPackage());
        assertEquals("state_msg_received", broadcast.getStringExtra("key_broadcast_event"));
        // The broadcast carries the event name and a bundle holding the same DbsMessage the SDK
        // callback gets.
        assertEquals("hi", ((DbsMessage) broadcast.getBundleExtra("key_broadcast_bundle").getParcelable("key_msg")).getPayload());
        // the package whose SDK subscriber took it gets no broadcast; a subscriber of another topic gets nothing
        assertFalse(sent.stream().anyMatch(i -> "com.example.both.DBS".equals(i.getAction())));
        assertTrue(other.events.isEmpty());
    }

    @Test
    public void topicSyncIsAPeersWholeTopicSetAndPublishersHearOfItsSubscribers() {
        Client publisher = new Client();
        session("com.example.pub").getPublisherTopics().put(
                new SdkParticipantInfo(DbsTopicRole.PUB, "com.example.pub", 4011, 0, publisher, null), topics(TOPIC));
        ONetTopic other = new ONetTopic("Topic_B", 100);

        Map<String, Set<ONetTopic>> both = new HashMap<>();
        // A sync carries the peer's complete topic state under the keys "pub" and "sub".
        both.put("pub", topics(other));
        both.put("sub", topics(TOPIC));
        fromPeer(topicSync(both));
        assertTrue(publisher.saw("state_sub_available"));
        // Only TOPIC appears, since the publisher publishes TOPIC alone; the peer's Topic_B is one
        // it publishes, not one it subscribes to.
        assertEquals(Collections.singletonMap(TOPIC, Collections.singletonList(PEER)),
                publisher.last("state_sub_available").getSerializable("key_sub"));
        // Remote topics are stored per peer id, separately for subscriptions and publications.
        assertEquals(topics(TOPIC), DBS.getRemoteSubTopics().get(PEER));
        assertEquals(topics(other), DBS.getRemotePubTopics().get(PEER));

        // a sync without "sub" drops the peer's subscriptions, and the publisher hears that none is left
        publisher.events.clear();
        publisher.bundles.clear();
        fromPeer(topicSync(Collections.singletonMap("pub", topics(other))));
        assertTrue(publisher.saw("state_sub_available"));
        assertEquals(Collections.emptyMap(), publisher.last("state_sub_available").getSerializable("key_sub"));
        // The peer's subscription entry is removed outright rather than left as an empty set.
        assertNull(DBS.getRemoteSubTopics().get(PEER));
        assertEquals(topics(other), DBS.getRemotePubTopics().get(PEER));

        // a peer that goes away takes its topics along
        DbsDataReceiver.getInstance().getListener().onNeighborsUpdated(Collections.singletonList(PEER));
        assertTrue(DbsTestApps.waitFor(() -> DBS.getRemotePubTopics().isEmpty(), 5_000));
    }

    @Test
    public void fileOffersAreAnsweredAndTheirOutcomeReported() {
        // Pid 4021 is the one receiveFile is called with, so the call resolves to
        // com.example.recv.
        DbsTestApps.runApp("com.example.recv", 4021);
        Client receiver = new Client();
        session("com.example.recv").getSdkSubscribers().put(
                new SdkParticipantInfo(DbsTopicRole.SDK_SUB, "com.example.recv", 4021, 0, receiver, null), topics(TOPIC));
        DbrEventCallback dbr = DbsDataReceiver.getInstance().getListener();
        Uri uri = Uri.parse("file:///tmp/received.jpg");
        String[] outcomes = {"file_state_success", "file_state_cancel", "file_state_error"};
        // The two arrays pair by index: code 0 yields file_state_success, 9 yields
        // file_state_cancel and 7 yields file_state_error, which keeps 7 as its error value.
        int[] codes = {0, 9, 7};
        for (int i = 0; i < codes.length; i++) {
            String fileId = "file-" + i;
            fromPeer(new DbsMessage.Builder().setType("msg_file_transfer_request").setTopic(TOPIC).setPayload("photo.jpg")
                    .setOperationId(fileId).setExtra(Collections.singletonMap("options_key_file_extra", "x")).build());
            // The receiver keeps earlier requests, so the wait matches the newest request's file
            // id rather than the event alone.
            assertTrue(DbsTestApps.waitFor(() -> receiver.last("file_state_request") != null
                    && fileId.equals(receiver.last("file_state_request").getString("file_bundle_key_file_id")), 5_000));
            Bundle request = receiver.last("file_state_request");
            assertEquals("photo.jpg", request.getString("file_bundle_key_name"));
            // Entries in the offer's extra map come out as plain strings in the request bundle.
            assertEquals("x", request.getString("options_key_file_extra"));

            // an accept without a place for the file is not taken
            Bundle accept = new Bundle();
            accept.putBoolean("options_key_is_receive", true);
            DBS.receiveFile(4021, fileId, accept);
            // The record fetched here is the same object the second receiveFile updates, so it
            // shows the uri once one is given.
            FileRequestInfo record = (FileRequestInfo) DBS.getFileRequestMap().get(fileId);
            assertNull(record.getUri());
            accept.putParcelable("options_key_file_uri", uri);
            DBS.receiveFile(4021, fileId, accept);
            assertEquals(uri, record.getUri());
            assertEquals(PEER, record.fromDevice);

            // An onMessageError call with the file id and 40 reaches the receiver as a progress
            // event with the value 40.
            dbr.onMessageError(fileId, 40);
            assertTrue(receiver.saw("file_state_progress"));
            assertEquals(40, receiver.last("file_state_progress").getInt("file_bundle_key_progress"));
            dbr.onFileReceived(fileId, uri, codes[i]);
            assertTrue(receiver.saw(outcomes[i]));
            assertEquals(fileId, receiver.last(outcomes[i]).getString("file_bundle_key_file_id"));
            // Each outcome, success, cancel or error, removes the file's request record.
            assertFalse(DBS.getFileRequestMap().containsKey(fileId));
        }
        assertEquals(7, receiver.last("file_state_error").getInt("file_bundle_key_error"));

        // the sending side: a peer that declines is reported, and nothing is sent
        Client sender = new Client();
        FileSenderInfo offer = new FileSenderInfo("out-1", TOPIC, DBS.getLocalOnetId(), PEER, "doc.txt");
        offer.setCallback(sender);
        offer.setUri(Uri.parse("file:///tmp/doc.txt"));
        // The offer is entered by hand so the peer's response can be matched to it by operation
        // id.
        DBS.getFileRequestMap().put("out-1", offer);
        fromPeer(new DbsMessage.Builder().setType("msg_file_transfer_response").setTopic(TOPIC).setPayload("false")
                .setOperationId("out-1").build());
        assertTrue(sender.saw("file_state_response"));
        assertEquals("false", sender.last("file_state_response").getString("file_bundle_key_response"));
        assertEquals("doc.txt", sender.last("file_state_response").getString("file_bundle_key_name"));
        // After the peer declines, the offer record is still kept in the map.
        assertTrue(DBS.getFileRequestMap().containsKey("out-1"));
    }
}
