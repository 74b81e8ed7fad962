/*
 * These tests check how participants behave as keys. An SDK participant rebuilt without extras
 * must equal the one stored with them, and so must find its map entry. A broadcast participant
 * must equal another built from the same three arguments, and differ when one of them changes.
 */
package participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.onet.dbs.DbsTopicRole;
import com.oplus.onet.dbs.ONetTopic;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The lookup rules DBS sessions rest on: a participant rebuilt from a caller (no callback, no
 * extras) finds the stored one, and a static subscriber is keyed by package, action and sticky.
 */
public class ParticipantInfoTest {

    @Test
    public void sdkParticipantIsFoundWithoutCallbackOrExtras() {
        Map<ParticipantInfo, HashSet<ONetTopic>> publishers = new HashMap<>();
        // The stored key carries an extras map and the query at 31 has none, so equals and
        // hashCode must ignore extras for the lookup at 33 to work.
        SdkParticipantInfo stored = new SdkParticipantInfo(DbsTopicRole.PUB, "com.example.app", 1234, 7, null,
                Collections.singletonMap("notify_available_sub", "false"));
        publishers.put(stored, new HashSet<>(Collections.singleton(new ONetTopic("Ability_A", 96))));

        SdkParticipantInfo query = new SdkParticipantInfo(DbsTopicRole.PUB, "com.example.app", 1234, 7, null, null);
        assertEquals(stored, query);
        // The stored topic was built with 96 and the probe with 100, so this holds only if
        // ONetTopic equality ignores its second argument.
        assertTrue(publishers.get(query).contains(new ONetTopic("Ability_A", 100)));
    }

    @Test
    public void sdkParticipantDiffersByRolePidOrCustomizedId() {
        SdkParticipantInfo pub = new SdkParticipantInfo(DbsTopicRole.PUB, "com.example.app", 1234, 7, null, null);
        // Each of the three builds here differs from pub in exactly one argument: role, 1234 to
        // 1235, or 7 to 8.
        assertNotEquals(pub, new SdkParticipantInfo(DbsTopicRole.SDK_SUB, "com.example.app", 1234, 7, null, null));
        assertNotEquals(pub, new SdkParticipantInfo(DbsTopicRole.PUB, "com.example.app", 1235, 7, null, null));
        assertNotEquals(pub, new SdkParticipantInfo(DbsTopicRole.PUB, "com.example.app", 1234, 8, null, null));
    }

    @Test
    public void staticSubscriberIsKeyedByPackageActionAndSticky() {
        BroadcastParticipantInfo sticky = new BroadcastParticipantInfo("com.example.sub", "com.example.ACTION", true);
        // The role is not a constructor argument; it comes out as BROADCAST_SUB.
        assertEquals(DbsTopicRole.BROADCAST_SUB, sticky.getRole());
        assertEquals("com.example.sub", sticky.getPackageName());
        assertEquals(sticky, new BroadcastParticipantInfo("com.example.sub", "com.example.ACTION", true));
        // Equal hash codes are needed too, or a HashMap keyed by these participants would miss an
        // equal key.
        assertEquals(sticky.hashCode(), new BroadcastParticipantInfo("com.example.sub", "com.example.ACTION", true).hashCode());
        // Only the sticky flag differs here, and that alone breaks equality.
        assertNotEquals(sticky, new BroadcastParticipantInfo("com.example.sub", "com.example.ACTION", false));
        assertNotEquals(sticky, new BroadcastParticipantInfo("com.example.sub", "com.example.OTHER", true));
    }
}
