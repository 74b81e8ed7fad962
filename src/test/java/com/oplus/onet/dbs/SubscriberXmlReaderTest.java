/*
 * Feeds subscriber XML to SubscriberXmlReader and checks the map of participants to topic sets
 * that it builds. The first test calls parseSubscriberXml directly, on a parser over a literal
 * string. The other two first load a service config through RusProfileManager and install apps
 * whose meta-data points at an XML. They then run loadStaticSubscribers and read the result back
 * from each package's DbsManager session. The config has to be parsed before loading, because
 * topics it does not grant to the package are dropped.
 */
package com.oplus.onet.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.ability2.RusProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import participant.BroadcastParticipantInfo;

/** How an app's static-subscriber XML (its ONetSubscriberLocation meta-data) becomes subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class SubscriberXmlReaderTest {
    /**
     * Topic_A and Topic_B differ in runSilently, so ACTION_1 must produce two keys, while ACTION_2
     * produces one.
     */
    @Test
    public void topicsAreKeyedByActionAndRunSilently() throws Exception {
        // The stray Outside topic sits before any topicSubscriber, so no action owns it and it
        // must end up under no key.
        String xml = "<subscribers>"
                + "<topic name=\"Outside\"/>"
                + "<topicSubscriber action=\"com.example.ACTION_1\">"
                + "<topic name=\"Topic_A\" tag=\"110\"/>"
                + "<topic name=\"Topic_B\" runSilently=\"false\" singleDeviceSingleSub=\"false\"/>"
                + "<topic name=\"\"/>"
                + "</topicSubscriber>"
                + "<topicSubscriber action=\"com.example.ACTION_2\"><topic name=\"Topic_C\"/></topicSubscriber>"
                + "</subscribers>";
        // Holder.instance is the shared reader, and DbsTestApps supplies a parser positioned over
        // the literal string.
        HashMap<BroadcastParticipantInfo, HashSet<ONetTopic>> result =
                SubscriberXmlReader.Holder.instance.parseSubscriberXml("com.example.app", DbsTestApps.xmlParser(xml));

        // The third argument is runSilently. It is true here because Topic_A has no such
        // attribute.
        BroadcastParticipantInfo sticky = new BroadcastParticipantInfo("com.example.app", "com.example.ACTION_1", true);
        // False comes from Topic_B's explicit runSilently="false".
        BroadcastParticipantInfo silent = new BroadcastParticipantInfo("com.example.app", "com.example.ACTION_1", false);
        // Topic_C has no runSilently attribute either, so its key also carries true.
        BroadcastParticipantInfo second = new BroadcastParticipantInfo("com.example.app", "com.example.ACTION_2", true);
        // Exactly three keys are expected: ACTION_1 is split in two by runSilently, and ACTION_2
        // adds one.
        assertEquals(new HashSet<>(java.util.Arrays.asList(sticky, silent, second)), result.keySet());

        // The sticky key's set is read through its iterator, expecting Topic_A first.
        ONetTopic a = result.get(sticky).iterator().next();
        assertEquals("Topic_A", a.getName());
        // The tag attribute, 110, is read as the topic's priority.
        assertEquals(110, a.getPriority());
        // With no singleDeviceSingleSub attribute, the QoS map still holds
        // single_device_single_sub set to "true".
        assertEquals(Collections.singletonMap("single_device_single_sub", "true"), a.getQosOption());
        ONetTopic b = result.get(silent).iterator().next();
        assertEquals("Topic_B", b.getName());
        // attributes of one topic do not carry over to the next
        assertEquals(0, b.getPriority());
        // The explicit false is carried into the QoS map as the string "false".
        assertEquals(Collections.singletonMap("single_device_single_sub", "false"), b.getQosOption());
        // ACTION_2's only topic equals an ONetTopic named Topic_C with priority 0, since it has no
        // tag.
        assertEquals(Collections.singleton(new ONetTopic("Topic_C", 0)), result.get(second));
        // Every set is checked, since any key could have picked up the topic declared outside a
        // topicSubscriber.
        for (HashSet<ONetTopic> topics : result.values()) {
            assertFalse(topics.contains(new ONetTopic("Outside", 0)));
        }
    }

    @Test
    public void anAppsDeclaredTopicsBecomeItsStaticSubscriptions() {
        // The config grants com.example.static only Topic_A and Topic_B as a subscriber, so
        // Topic_Z from the app's XML has nothing to match.
        new RusProfileManager(RuntimeEnvironment.getApplication()).parseConfigXml("<onet_service_config>"
                + "<topicParticipant packageName=\"com.example.static\"><topic name=\"Topic_A\" role=\"subscriber\"/>"
                + "<topic name=\"Topic_B\" role=\"subscriber\"/></topicParticipant></onet_service_config>");
        // DbsTestApps installs the package with meta-data pointing at this XML.
        DbsTestApps.installStaticSubscriber("com.example.static", "<subscribers><topicSubscriber action=\"com.example.static.DBS\">"
                + "<topic name=\"Topic_A\" runSilently=\"false\"/><topic name=\"Topic_B\"/><topic name=\"Topic_Z\"/>"
                + "</topicSubscriber></subscribers>");
        // Reads each installed app's declared XML and records the granted topics in that package's
        // DbsManager session.
        SubscriberXmlReader.Holder.instance.loadStaticSubscribers(RuntimeEnvironment.getApplication());

        // each topic is kept under its own runSilently key; a topic the config does not allow is not
        Map<Object, Object> expected = new HashMap<>();
        // Topic_A asked for runSilently="false", so it gets the false key.
        expected.put(new BroadcastParticipantInfo("com.example.static", "com.example.static.DBS", false),
                Collections.singleton(new ONetTopic("Topic_A", 0)));
        // Topic_B has no attribute and lands under the true key.
        expected.put(new BroadcastParticipantInfo("com.example.static", "com.example.static.DBS", true),
                Collections.singleton(new ONetTopic("Topic_B", 0)));
        // The result is copied into a HashMap so the comparison with the expected map does not
        // depend on the type getStaticSubscribers returns.
        assertEquals(expected, new HashMap<>(DbsManager.Holder.instance.getSessions().get("com.example.static").getStaticSubscribers()));
    }

    @Test
    public void anAppNamingAMissingXmlDoesNotStopTheOthers() {
        // Only com.example.good is granted a topic by this config.
        new RusProfileManager(RuntimeEnvironment.getApplication()).parseConfigXml("<onet_service_config>"
                + "<topicParticipant packageName=\"com.example.good\"><topic name=\"Topic_G\" role=\"subscriber\"/>"
                + "</topicParticipant></onet_service_config>");
        // the first app's meta-data names an xml its resources do not have
        DbsTestApps.installStaticSubscriber("com.example.bad", "<subscribers/>");
        // Registers this application's own resources for com.example.bad, so the lookup of the XML
        // named in its meta-data finds nothing there.
        ShadowPackageManager.resources.put("com.example.bad", RuntimeEnvironment.getApplication().getResources());
        DbsTestApps.installStaticSubscriber("com.example.good", "<subscribers><topicSubscriber action=\"com.example.good.DBS\">"
                + "<topic name=\"Topic_G\"/></topicSubscriber></subscribers>");
        // The failure on com.example.bad must not end the loading before com.example.good is read.
        SubscriberXmlReader.Holder.instance.loadStaticSubscribers(RuntimeEnvironment.getApplication());

        // Only the good app's single key is expected, with runSilently true since the attribute is
        // absent.
        assertEquals(Collections.singletonMap(new BroadcastParticipantInfo("com.example.good", "com.example.good.DBS", true),
                Collections.singleton(new ONetTopic("Topic_G", 0))),
                new HashMap<>(DbsManager.Holder.instance.getSessions().get("com.example.good").getStaticSubscribers()));
    }
}
