/*
 * Drives one ONetHost binder through three checkShowPermissionStatement calls. Each outcome
 * depends on state from the step before: first the granted permissions, then the statement
 * accepted in the activity. Results arrive from other threads and are polled with ONetHost.waitFor
 * for up to 5 seconds each.
 */
package com.oplus.onet.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.oplus.onet.callback.IPermissionCallback;
import com.oplus.onet.host.ONetHost;
import com.oplus.onet.ui.permission.GrantPermissionActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import permission.PermissionGrantHelper;

/**
 * checkShowPermissionStatement on the bound binder: without the runtime permissions it fails (-11); with them and
 * the statement not yet accepted it shows GrantPermissionActivity, whose confirm grants the waiting caller; once
 * accepted, a later call succeeds at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionStatementJobTest {
    /**
     * Records 0 for a grant and the error code for a failure. A CopyOnWriteArrayList lets the test
     * read while callbacks append from other threads.
     */
    static final class Recorder extends IPermissionCallback.Stub {
        final List<Integer> results = new CopyOnWriteArrayList<>();

        @Override
        public void onGrantedSuccess() {
            results.add(0);
        }

        @Override
        public void onGrantedFail(int errorCode) {
            results.add(errorCode);
        }
    }

    @Test
    public void statementShownThenAcceptedGrantsTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ONetHost host = ONetHost.start(Collections.emptyList(), null);
        Recorder denied = new Recorder();
        host.binder.checkShowPermissionStatement(denied);
        assertTrue(ONetHost.waitFor(() -> denied.results.equals(List.of(-11)), 5_000));

        // Grants the required runtime permissions to the app through its Robolectric shadow, so
        // the next call gets past the -11 refusal.
        shadowOf(app).grantPermissions(PermissionGrantHelper.REQUIRED_PERMISSIONS);
        Recorder waiting = new Recorder();
        host.binder.checkShowPermissionStatement(waiting);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(GrantPermissionActivity.class.getName(), shown.getComponent().getClassName());
        // The caller is left waiting until the statement is confirmed.
        assertTrue(waiting.results.isEmpty());

        // setup() runs the activity up to resumed with the intent it was started with.
        GrantPermissionActivity activity = Robolectric.buildActivity(GrantPermissionActivity.class, shown).setup().get();
        activity.confirmButton.performClick();
        assertTrue(ONetHost.waitFor(() -> waiting.results.equals(List.of(0)), 5_000));

        Recorder later = new Recorder();
        host.binder.checkShowPermissionStatement(later);
        assertTrue(ONetHost.waitFor(() -> later.results.equals(List.of(0)), 5_000));
        // null shows that no activity was started for this call.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
