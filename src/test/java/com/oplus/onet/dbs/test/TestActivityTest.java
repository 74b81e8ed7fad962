/*
 * Drives the DBS debug activity on a started ONet host, where two apps run as publisher and
 * subscriber of one topic. A broadcast names DBS calls to make for a given process. The activity's
 * buttons and its event callback are then exercised against the resulting state. The call helper
 * sends that broadcast and idles the main looper, so each call is handled before the next step.
 * The host must be started, the apps run and the config parsed before the activity is built and
 * the calls are sent.
 */
package com.oplus.onet.dbs.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.oplus.onet.R;
import com.oplus.onet.dbs.DbsManager;
import com.oplus.onet.dbs.DbsMessage;
import com.oplus.onet.dbs.DbsTestApps;
import com.oplus.onet.dbs.ONetTopic;
import com.oplus.onet.host.ONetHost;

import app.ability2.RusProfileManager;
import app.datasync.DataSyncManager;
import fileinfo.FileRequestInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DBS debug screen: its views, its buttons, and the DBS calls its test broadcast names. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Builds the dbr_test broadcast. method_name picks the DBS call and pid_num picks the process
     * it is made for. The topic goes both as a one-element list and as a single name, and
     * msg_payload may be null.
     */
    static void call(String method, int pid, String topic, String payload) {
        Intent intent = new Intent("com.oplus.onet.dbr_test").putExtra("method_name", method).putExtra("pid_num", pid)
                .putStringArrayListExtra("topic_names", new ArrayList<>(Collections.singletonList(topic)))
                .putExtra("topic_name", topic).putExtra("msg_payload", payload);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // call returns.
        ONetHost.idle();
    }

    @Test
    public void screenButtonsAndTestBroadcast() throws Exception {
        // The host is started with no peers and no account id.
        ONetHost.start(Collections.emptyList(), null);
        // Pids 1001 and 1002 are the ones later passed as pid_num, which ties each call to its
        // package.
        DbsTestApps.runApp("com.example.pub", 1001);
        DbsTestApps.runApp("com.example.sub", 1002);
        // Grants com.example.pub the publisher role and com.example.sub the subscriber role on
        // Ability_A.
        new RusProfileManager(RuntimeEnvironment.getApplication()).parseConfigXml("<onet_service_config>"
                + "<topicParticipant packageName=\"com.example.pub\"><topic name=\"Ability_A\" role=\"publisher\"/></topicParticipant>"
                + "<topicParticipant packageName=\"com.example.sub\"><topic name=\"Ability_A\" role=\"subscriber\"/></topicParticipant>"
                + "</onet_service_config>");
        // setup() takes the activity through create, start and resume, so its layout exists before
        // the views are looked up.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Every button and edit field listed here must be present in the inflated layout.
        for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8,
                R.id.ip_connect_edit_text, R.id.ip_message_edit_text, R.id.dbc_edit_text_id, R.id.dbc_edit_text_msg,
                R.id.dbc_edit_text_topic, R.id.dbc_edit_text_topic_msg}) {
            assertNotNull(activity.findViewById(id));
        }
        // device_msg is the view the checks below read for received messages and the state dump.
        TextView messages = activity.findViewById(R.id.device_msg);

        // the test broadcast runs the DBS calls it names, for the process it names
        DbsManager dbs = DbsManager.Holder.instance;
        call("create_publisher", 1001, "Ability_A", null);
        call("create_subscriber", 1002, "Ability_A", null);
        // The subscriber's session may appear only after later main-thread work, hence the polling
        // wait.
        assertTrue(DbsTestApps.waitFor(() -> dbs.getSessions().containsKey("com.example.sub"), 5_000));
        call("publish", 1001, "Ability_A", "hi");
        // The delivered payload shows on the screen in the form "[Ability_A,0] : hi".
        assertTrue(DbsTestApps.waitFor(() -> messages.getText().toString().contains("[Ability_A,0] : hi"), 5_000));

        // btn4 dumps the DBS state, btn2 lists the connected devices
        activity.findViewById(R.id.btn4).performClick();
        ONetHost.idle();
        // The dump written by btn4 includes a LocalPublisherMap section.
        assertTrue(messages.getText().toString().contains("LocalPublisherMap"));
        activity.findViewById(R.id.btn2).performClick();
        ONetHost.idle();
        // With no device connected, the list holds only its heading and a newline.
        assertEquals("已连接：\n", ((TextView) activity.findViewById(R.id.connected_ip)).getText().toString());

        // btn6 asks for a file to send
        activity.findViewById(R.id.btn6).performClick();
        // Robolectric records the picker as the next started activity instead of launching it.
        Intent pick = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker must ask for content of any type.
        assertEquals("*/*", pick.getType());

        // Removing the only subscriber drops com.example.sub's session from the map.
        call("remove_subscriber", 1002, "Ability_A", null);
        assertTrue(DbsTestApps.waitFor(() -> !dbs.getSessions().containsKey("com.example.sub"), 5_000));

        // btn8 has DataSync module 1 publish the entered message to the entered device, when one is there
        ArrayList<DbsMessage> published = new ArrayList<>();
        // A lambda under key 1 of DataSyncManager's module map collects every DbsMessage that btn8
        // hands to module 1.
        DataSyncManager.InstanceHolder.dataSyncManager.moduleMap.getValue().put(1, published::add);
        ((TextView) activity.findViewById(R.id.dbc_edit_text_topic)).setText("dev");
        ((TextView) activity.findViewById(R.id.dbc_edit_text_topic_msg)).setText("msg");
        // The click publishes at once, so no idling is needed before the size check.
        activity.findViewById(R.id.btn8).performClick();
        assertEquals(1, published.size());
        assertEquals("msg", published.get(0).getPayload());
        // The topic field's text is used as the target device.
        assertEquals("dev", published.get(0).getToDevice());

        // a file offered to the screen is accepted into the app's files
        dbs.getFileRequestMap().put("f1", new FileRequestInfo("f1", new ONetTopic("Ability_A", 0), "AABBCCDDEEFF", "x"));
        // The offer names the pending request f1 registered just above, plus the file name to save
        // under.
        Bundle offer = new Bundle();
        offer.putString("file_bundle_key_file_id", "f1");
        offer.putString("file_bundle_key_name", "a.txt");
        // The event is fed straight into the activity's eventCallback under the key
        // file_state_request.
        activity.eventCallback.onEventChange("file_state_request", offer);
        // Accepting the offer sets request f1's URI to a file of that name in the activity's files
        // directory.
        assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "a.txt")),
                ((FileRequestInfo) dbs.getFileRequestMap().get("f1")).getUri());
    }
}
