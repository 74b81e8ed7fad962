/*
 * Exercises the data bus's create and remove rules through the shared DbsManager singleton. Each
 * test first registers fake apps with runApp by package and uid, and then grants topics with
 * allow, which parses a small service config. Results reach a recording Client as
 * operation_result_event events, and a single request can produce both a success event and an
 * error event, with a topic-to-reason map for the errors. Each test uses its own packages, uids
 * and topic names, so that sessions left in the singleton by one test do not affect another.
 */
package dbs.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.oplus.onet.dbs.DbsManager;
import com.oplus.onet.dbs.DbsSession;
import com.oplus.onet.dbs.DbsTestApps;
import com.oplus.onet.dbs.DbsTestApps.Client;
import com.oplus.onet.dbs.ONetTopic;

import app.ability2.RusProfileManager;
import participant.BroadcastParticipantInfo;
import participant.SdkParticipantInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The create and remove rules: the topic allow-list, QoS exclusion, where each role is kept, the package check. */
@RunWith(RobolectricTestRunner.class)
public class DbsCreatorTest {
    /**
     * One manager instance is shared by every test in this class.
     */
    static final DbsManager DBS = DbsManager.Holder.instance;

    /** The service config (as the ROM update program would give it) allows these topics. */
    static void allow(String pkg, String topic, String role) {
        // Builds a one-entry config naming the package, topic and role, and has it parsed as if
        // the config had come from the ROM update.
        new RusProfileManager(RuntimeEnvironment.getApplication()).parseConfigXml("<onet_service_config>"
                + "<topicParticipant packageName=\"" + pkg + "\"><topic name=\"" + topic + "\" role=\"" + role + "\"/>"
                + "</topicParticipant></onet_service_config>");
    }

    /**
     * Each topic is built with the value 100.
     */
    static List<ONetTopic> topics(String... names) {
        ONetTopic[] topics = new ONetTopic[names.length];
        for (int i = 0; i < names.length; i++) {
            topics[i] = new ONetTopic(names[i], 100);
        }
        return Arrays.asList(topics);
    }

    /**
     * Topic_A is in the config and succeeds, while Topic_Z is not and fails with error_auth; both
     * results come from the same request.
     */
    @Test
    public void onlyTopicsTheConfigAllowsAreCreated() throws Exception {
        // Makes uid 2001 resolve to this package so the manager can check it against the config.
        DbsTestApps.runApp("com.example.a", 2001);
        allow("com.example.a", "Topic_A", "publisher");
        Client client = new Client();
        DBS.createPublisher(2001, topics("Topic_A", "Topic_Z"), new Bundle(), client);
        assertTrue(client.saw("operation_result_event createPublisher success"));
        assertEquals(topics("Topic_A"), client.last("operation_result_event createPublisher success")
                .getSerializable("operation_key_topics_success"));
        assertTrue(client.saw("operation_result_event createPublisher error"));
        assertEquals(Collections.singletonMap(new ONetTopic("Topic_Z", 0), "error_auth"),
                client.last("operation_result_event createPublisher error").getSerializable("operation_key_topics_error"));

        // a package the config does not name gets nothing
        DbsTestApps.runApp("com.example.unlisted", 2002);
        Client unlisted = new Client();
        DBS.createPublisher(2002, topics("Topic_A"), new Bundle(), unlisted);
        assertTrue(unlisted.saw("operation_result_event createPublisher error"));
        // The refused package gets no session at all.
        assertNull(DBS.getSessions().get("com.example.unlisted"));
    }

    /**
     * Both packages are allowed Topic_B with role all. The first publisher gets it, and the second
     * is refused with error_qos_exclusion until its topic carries single_device_single_pub set to
     * "false".
     */
    @Test
    public void aSecondPublisherIsExcludedUnlessTheTopicAllowsSharing() throws Exception {
        DbsTestApps.runApp("com.example.b1", 2011);
        DbsTestApps.runApp("com.example.b2", 2012);
        allow("com.example.b1", "Topic_B", "all");
        allow("com.example.b2", "Topic_B", "all");
        Client first = new Client();
        DBS.createPublisher(2011, topics("Topic_B"), new Bundle(), first);
        assertTrue(first.saw("operation_result_event createPublisher success"));

        Client second = new Client();
        DBS.createPublisher(2012, topics("Topic_B"), new Bundle(), second);
        assertTrue(second.saw("operation_result_event createPublisher error"));
        assertEquals("error_qos_exclusion", ((Map<?, ?>) second.last("operation_result_event createPublisher error")
                .getSerializable("operation_key_topics_error")).get(new ONetTopic("Topic_B", 0)));

        Map<String, String> shared = new HashMap<>();
        shared.put("single_device_single_pub", "false");
        Client sharing = new Client();
        // The same uid asks again with the sharing attribute and is accepted, and the topic is
        // then listed under role 1 in b2's session.
        DBS.createPublisher(2012, Collections.singletonList(new ONetTopic("Topic_B", 100, shared)), new Bundle(), sharing);
        assertTrue(sharing.saw("operation_result_event createPublisher success"));
        assertTrue(DBS.getSessions().get("com.example.b2").getTopicsByRole(1).contains(new ONetTopic("Topic_B", 0)));
    }

    /**
     * An SDK subscriber goes into the session's SDK subscriber list and leaves the static list
     * empty. A static subscriber is stored in a separate map keyed by its participant info.
     */
    @Test
    public void subscribersAreKeptUnderTheirRoleAndMustBeInstalled() throws Exception {
        DbsTestApps.runApp("com.example.c", 2021);
        allow("com.example.c", "Topic_C", "subscriber");
        Client client = new Client();
        DBS.createSubscriber(2021, topics("Topic_C"), new Bundle(), client);
        assertTrue(client.saw("operation_result_event createSubscriber success"));
        DbsSession session = DBS.getSessions().get("com.example.c");
        assertEquals(1, session.getSdkSubscribers().size());
        assertTrue(session.getStaticSubscribers().isEmpty());

        // a static subscriber (declared in the app's meta-data) is kept with the static ones
        DBS.getStaticSubscriberCreator().create(new BroadcastParticipantInfo("com.example.c", "com.example.c.DBS", false),
                topics("Topic_C"), Bundle.EMPTY);
        assertEquals(Collections.singleton(new ONetTopic("Topic_C", 0)),
                session.getStaticSubscribers().get(new BroadcastParticipantInfo("com.example.c", "com.example.c.DBS", false)));

        // a caller whose package is not installed cannot subscribe
        Client ghost = new Client();
        // Uid 2029 was never given to runApp, so the caller's package cannot be resolved and the
        // topic fails with error_param.
        DBS.createSubscriber(2029, topics("Topic_C"), new Bundle(), ghost);
        assertTrue(ghost.saw("operation_result_event createSubscriber error"));
        assertEquals("error_param", ((Map<?, ?>) ghost.last("operation_result_event").getSerializable(
                "operation_key_topics_error")).get(new ONetTopic("Topic_C", 0)));
    }

    /**
     * Only Topic_D belongs to the caller: it is removed, Topic_Y fails with error_topic_not_exist,
     * and because the session has no topics left it is dropped.
     */
    @Test
    public void removeTakesOnlyTheCallersTopicsAndDropsAnEmptySession() throws Exception {
        DbsTestApps.runApp("com.example.d", 2031);
        allow("com.example.d", "Topic_D", "publisher");
        Client client = new Client();
        DBS.createPublisher(2031, topics("Topic_D"), new Bundle(), client);
        assertTrue(client.saw("operation_result_event createPublisher success"));

        DBS.addPublisherTopics(2031, topics("Topic_D", "Topic_Y"), new Bundle(), client);
        assertTrue(client.saw("operation_result_event removePublisher success"));
        assertEquals(topics("Topic_D"), client.last("operation_result_event removePublisher success")
                .getSerializable("operation_key_topics_success"));
        assertTrue(client.saw("operation_result_event removePublisher error"));
        assertEquals(Collections.singletonMap(new ONetTopic("Topic_Y", 0), "error_topic_not_exist"),
                client.last("operation_result_event removePublisher error").getSerializable("operation_key_topics_error"));
        assertFalse(DBS.getSessions().containsKey("com.example.d"));
    }

    @Test
    public void aDeadClientsSubscriptionsAreCleared() throws Exception {
        DbsTestApps.runApp("com.example.e", 2041);
        allow("com.example.e", "Topic_E", "subscriber");
        Client client = new Client();
        Bundle options = new Bundle();
        // Customized id 5 is set here and used again as the participant id when the death
        // recipient is built below.
        options.putInt("options_key_customized_id", 5);
        DBS.createSubscriber(2041, topics("Topic_E"), options, client);
        assertTrue(client.saw("operation_result_event createSubscriber success"));
        assertTrue(DBS.getSessions().containsKey("com.example.e"));

        // the client's process dies: the binder tells the death recipient the creator linked
        new PermissionDeathRecipient(new SdkSubscriberCreator(),
                new SdkParticipantInfo(3, "com.example.e", 2041, 5, client, null), 0).binderDied();
        // Clearing the session happens asynchronously after binderDied, so the test polls for up
        // to 5 s.
        assertTrue(DbsTestApps.waitFor(() -> !DBS.getSessions().containsKey("com.example.e"), 5_000));
    }
}
