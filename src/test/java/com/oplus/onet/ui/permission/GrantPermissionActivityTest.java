/*
 * Drives the permission consent activity and reads its dialog through ShadowDialog. Each result is
 * a broadcast on the permission_result action sent to this app's own package, and lastResult reads
 * the latest one. The confirm button is enabled only while both the Bluetooth and location
 * switches are on. Each switch change is written to PermissionPreferences at once, and a stored
 * value is shown the next time the activity starts. Confirm reports 0, while the exit text and
 * cancelling the dialog both report -1, and all three finish the activity.
 */
package com.oplus.onet.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.oplus.onet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.codec.PermissionPreferences;

import static org.robolectric.Shadows.shadowOf;

/** The consent dialog: both switches on enable confirm; confirm reports 0, exit and cancel -1. */
@RunWith(RobolectricTestRunner.class)
public class GrantPermissionActivityTest {
    /**
     * Action that every result broadcast must carry; lastResult rejects any other.
     */
    private static final String ACTION = "oplus.intent.action.permission_result";

    /**
     * setup() takes the activity through create, start and resume, so the dialog is already
     * showing when this returns.
     */
    private GrantPermissionActivity start() {
        ActivityController<GrantPermissionActivity> controller = Robolectric.buildActivity(GrantPermissionActivity.class).setup();
        return controller.get();
    }

    /**
     * All broadcasts the application has sent, in send order, so the last element is the newest
     * result.
     */
    private List<Intent> results() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((android.app.Application) app).getBroadcastIntents();
    }

    /**
     * Fails if no broadcast was sent, or if the newest one has the wrong action or is not limited
     * to this package.
     */
    private int lastResult() {
        List<Intent> intents = results();
        Intent last = intents.get(intents.size() - 1);
        assertEquals(ACTION, last.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), last.getPackage());
        // The default of 99 matches neither 0 nor -1, so a missing extra fails the caller's
        // assertion.
        return last.getIntExtra("PERMISSION_CALLBACK_RESULT", 99);
    }

    @Test
    public void dialogShowsBothSwitchesOnByDefaultAndConfirmFollowsThem() {
        GrantPermissionActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        CompoundButton bluetooth = dialog.findViewById(R.id.switch_bluetooth);
        CompoundButton location = dialog.findViewById(R.id.switch_location);
        assertTrue(bluetooth.isChecked());
        assertTrue(location.isChecked());
        assertTrue(activity.confirmButton.isEnabled());

        // Trace: both on gives enabled; Bluetooth off gives disabled; both off gives disabled;
        // Bluetooth back on gives still disabled; location on gives enabled again.
        bluetooth.setChecked(false);
        assertFalse(activity.confirmButton.isEnabled());
        location.setChecked(false);
        assertFalse(activity.confirmButton.isEnabled());
        bluetooth.setChecked(true);
        // one switch on is not enough
        assertFalse(activity.confirmButton.isEnabled());
        location.setChecked(true);
        assertTrue(activity.confirmButton.isEnabled());

        // each toggle is stored at once
        bluetooth.setChecked(false);
        // The default of true means that reading false proves the switch-off was written.
        assertFalse(PermissionPreferences.getSharedPreferences(activity.getApplicationContext())
                .getBoolean("sp_permission_bluetooth", true));
        // Location was last set on, so true is expected; the default of false means true must come
        // from storage.
        assertTrue(PermissionPreferences.getSharedPreferences(activity.getApplicationContext())
                .getBoolean("sp_permission_location", false));
    }

    @Test
    public void storedSwitchStatesAreShownAndKeepConfirmOff() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored false is in place before the activity reads
        // it.
        PermissionPreferences.getSharedPreferences(app).edit().putBoolean("sp_permission_location", false).commit();
        GrantPermissionActivity activity = start();
        assertTrue(activity.bluetoothSwitch.isChecked());
        assertFalse(activity.locationSwitch.isChecked());
        // One stored switch is off, so confirm starts disabled even though nothing was toggled.
        assertFalse(activity.confirmButton.isEnabled());
    }

    @Test
    public void confirmBroadcastsZeroAndFinishes() {
        GrantPermissionActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        activity.confirmButton.performClick();
        // Runs the work posted to the main looper so the broadcast and the dismissal have happened
        // before they are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, lastResult());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitBroadcastsMinusOneAndFinishes() {
        GrantPermissionActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView exit = dialog.findViewById(R.id.permission_txt_exit);
        exit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, lastResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheDialogBroadcastsMinusOne() {
        GrantPermissionActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog directly takes the same -1 path as the exit text.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, lastResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statementTextJoinsBothStrings() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView statement = dialog.findViewById(R.id.txt_statement);
        Context app = RuntimeEnvironment.getApplication();
        // The statement is the two strings joined by a single space.
        assertEquals(app.getString(R.string.grant_permission_content_t) + " "
                + app.getString(R.string.grant_permission_confirm_content), statement.getText().toString());
    }
}
