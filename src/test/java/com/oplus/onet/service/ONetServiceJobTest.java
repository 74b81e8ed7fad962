/*
 * Starts the ONet service through the host, then checks everything its start-up registers and
 * everything onDestroy removes. The test waits for the delayed senseless start-up task to finish
 * and then checks each registration: the action-store observer, the broadcast receivers, the
 * airplane-mode content observer, pending job 101, the event-bus subscriber and the network
 * callback. It then destroys the service and checks that the receivers, the content observer, the
 * network callback and the observer are gone.
 */
package com.oplus.onet.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.oplus.onet.dbr.DbrClientManager;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.senseless.SenselessConnectionManager;

import com.oplus.onet.ability.AppChangeObserver;
import app.ability.AbilityHub;
import app.onet.state.ActionStore;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Start and stop: ONetService's start-up registers its parts, onDestroy undoes what it registered. */
@RunWith(RobolectricTestRunner.class)
public class ONetServiceJobTest {
    @Test
    public void startRegistersAndDestroyUndoes() {
        // Copies the captured log lines to standard output; the check below reads them through
        // ShadowLog.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The intents, URI and connectivity service are built once, before start, so that the
        // checks before and after destroy query the same objects.
        Intent romUpdate = new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS");
        Intent userPresent = new Intent("android.intent.action.USER_PRESENT");
        Uri airplaneMode = Settings.Global.getUriFor("airplane_mode_on");
        Intent packageAdded = new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:x.y"));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        ONetHost host = ONetHost.start(Collections.emptyList(), null);
        // SenselessInitTask runs 1 s after the rest, on the work executor
        assertTrue(ONetHost.waitFor(() -> ShadowLog.getLogsForTag("ONet:WorkThread").stream()
                .anyMatch(log -> log.msg.contains("Task: senseless_init") && log.msg.endsWith("executed.")), 15_000));
        // Checked only after the wait, so that the delayed task has run.
        assertTrue(ActionStore.Companion.getInstance().getObservers().contains(SenselessConnectionManager.getInstance()));
        assertTrue(shadowOf(app).hasReceiverForIntent(romUpdate));
        // The check matches the exact observer instance held by the ability manager, not just any
        // receiver for package-added.
        assertTrue(shadowOf(app).getReceiversForIntent(packageAdded).contains(appChangeObserver()));
        assertTrue(shadowOf(app).hasReceiverForIntent(userPresent));
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(airplaneMode).isEmpty());
        // Job 101 must be pending in the scheduler after start-up.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(101));
        assertTrue(EventBus.getDefault().isRegistered(DbrClientManager.InstanceHolder.instance.protocolManager));
        assertFalse(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        // Runs the service's onDestroy through its controller.
        host.controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(romUpdate));
        assertFalse(shadowOf(app).getReceiversForIntent(packageAdded).contains(appChangeObserver()));
        assertFalse(shadowOf(app).hasReceiverForIntent(userPresent));
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(airplaneMode).isEmpty());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        // The observer registered during start-up must be gone from the action store after
        // destroy.
        assertFalse(ActionStore.Companion.getInstance().getObservers().contains(SenselessConnectionManager.getInstance()));
    }

    /**
     * Reaches the observer through the ability hub so the receiver lists can be compared by
     * identity.
     */
    private static AppChangeObserver appChangeObserver() {
        return AbilityHub.instance.abilityManager.changeObserver;
    }
}
