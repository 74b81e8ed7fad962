/*
 * Tests the checks that DbsManager.publish makes, reading each refusal from the operation result
 * event that the client records. Each test first starts an app under a caller id. It then grants
 * the publisher role through RusProfileManager's config XML and calls createPublisher. After that
 * it publishes messages that each break one rule, and expects the matching error code. The second
 * test adds remote subscribers to the shared manager and checks that a file publish opens one
 * pending file request per peer.
 */
package app.dbs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.oplus.onet.dbs.DbsManager;
import com.oplus.onet.dbs.DbsMessage;
import com.oplus.onet.dbs.DbsTestApps;
import com.oplus.onet.dbs.DbsTestApps.Client;
import com.oplus.onet.dbs.ONetTopic;

import app.ability2.RusProfileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What publish checks before anything is sent, and the error code each failure reports. */
@RunWith(RobolectricTestRunner.class)
public class DbsPublisherTest {
    /**
     * A single shared manager, so remote subscriptions added in one test remain visible in later
     * ones unless removed.
     */
    static final DbsManager DBS = DbsManager.Holder.instance;

    static DbsMessage message(String type, String topic, int priority, Object payload, String toDevice) {
        DbsMessage.Builder builder = new DbsMessage.Builder().setType(type).setTopic(new ONetTopic(topic, 100))
                .setPayload(payload).setToDevice(toDevice);
        // Priority is written straight to the builder field; there is no setter call for it.
        builder.priority = priority;
        return builder.build();
    }

    /** The publish result's error code for the topic, once the publisher has been told. */
    static String publishError(Client client, DbsMessage message) throws Exception {
        // The recorded events are cleared so that saw() and last() see only this publish.
        client.events.clear();
        client.bundles.clear();
        DBS.publish(3001, message, new Bundle(), client);
        assertTrue(client.saw("operation_result_event"));
        Bundle result = client.last("operation_result_event");
        // On success there is no error map. On failure, the code is looked up in the error map by
        // the message's topic name.
        if ("success".equals(result.getString("operation_key_result"))) {
            return "success";
        }
        return (String) ((Map<?, ?>) result.getSerializable("operation_key_topics_error")).get(message.getTopic());
    }

    @Test
    public void publishRefusesWhatItCannotSend() throws Exception {
        // 3001 is the caller id used by every publish and createPublisher call in this test.
        DbsTestApps.runApp("com.example.pub", 3001);
        Client client = new Client();
        String type = "msg_normal_topic_data";
        // before the caller publishes anything
        assertEquals("error_publish_no_pub", publishError(client, message(type, "Topic_P", 100, "x", null)));

        // Only after this config names com.example.pub as the publisher of Topic_P can
        // createPublisher succeed for that topic.
        new RusProfileManager(RuntimeEnvironment.getApplication()).parseConfigXml("<onet_service_config>"
                + "<topicParticipant packageName=\"com.example.pub\"><topic name=\"Topic_P\" role=\"publisher\"/>"
                + "</topicParticipant></onet_service_config>");
        DBS.createPublisher(3001, Collections.singletonList(new ONetTopic("Topic_P", 100)), new Bundle(), client);
        assertTrue(client.saw("operation_result_event createPublisher success"));

        // priorities 96..127 only
        assertEquals("error_param", publishError(client, message(type, "Topic_P", 95, "x", null)));
        assertEquals("error_param", publishError(client, message(type, "Topic_P", 128, "x", null)));
        // a topic the caller does not publish
        assertEquals("error_topic_not_exist", publishError(client, message(type, "Topic_Q", 100, "x", null)));
        // no device subscribes: nothing to send
        assertEquals("error_publish_no_sub", publishError(client, message(type, "Topic_P", 96, "x", null)));
        assertEquals("error_publish_no_sub", publishError(client, message(type, "Topic_P", 127, "x", "AABBCCDDEEFF")));
        // the local device as target: delivered here only
        assertEquals("success", publishError(client, message(type, "Topic_P", 100, "x", DBS.getLocalOnetId())));
        // a file must be a Uri; other types are refused
        assertEquals("error_param", publishError(client, message("msg_file", "Topic_P", 100, "not a uri", null)));
        // A file payload that is a String and not a Uri was refused just above. An unknown message
        // type is refused with the same error_param code.
        assertEquals("error_param", publishError(client, message("msg_other", "Topic_P", 100, "x", null)));
    }

    /** FilePublisher is instrumented so that it reads Robolectric's clock, which stands still: both sends share a millisecond. */
    @Test
    @Config(instrumentedPackages = "app.dbs2")
    public void aFileGoesToEachSubscribingPeerUnderItsOwnId() throws Exception {
        // A separate package and caller id from the first test, so each caller's publisher state
        // stays apart.
        DbsTestApps.runApp("com.example.files", 3002);
        Client client = new Client();
        new RusProfileManager(RuntimeEnvironment.getApplication()).parseConfigXml("<onet_service_config>"
                + "<topicParticipant packageName=\"com.example.files\"><topic name=\"Topic_F\" role=\"publisher\"/>"
                + "</topicParticipant></onet_service_config>");
        DBS.createPublisher(3002, Collections.singletonList(new ONetTopic("Topic_F", 100)), new Bundle(), client);
        assertTrue(client.saw("operation_result_event createPublisher success"));
        // two peers subscribe to the topic
        Set<String> peers = new HashSet<>(Arrays.asList("0A0000000001", "0A0000000002"));
        // Each peer subscribes to Topic_F with 0 as the second argument, unlike the publisher's
        // 100. The publish below still reaches both peers.
        for (String peer : peers) {
            DBS.getRemoteSubTopics().put(peer, new HashSet<>(Collections.singleton(new ONetTopic("Topic_F", 0))));
        }
        // The file is written in the app cache directory so that Uri.fromFile gives a readable
        // file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));

        // A null target device sends the file to every subscribing peer.
        DBS.publish(3002, message("msg_file", "Topic_F", 100, Uri.fromFile(file), null), new Bundle(), client);
        assertTrue(client.saw("operation_result_event publish success"));
        // one pending request per peer, each under its own operation id
        assertEquals(peers, DBS.getFileRequestMap().values().stream().filter(info -> "Topic_F".equals(info.topic.getName()))
                .map(info -> info.toDevice).collect(Collectors.toSet()));
        // The two peers are removed from the shared manager so that later tests do not see them as
        // subscribers.
        DBS.getRemoteSubTopics().keySet().removeAll(peers);
    }
}
