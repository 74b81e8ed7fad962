/*
 * Shows a panel dialog that asks the user to keep the Bluetooth and location switches on, then
 * reports the outcome by broadcast. onCreate attaches the activity to the SDK holder, makes the
 * status bar transparent and builds the dialog. The switches load and save their state in shared
 * preferences under "sp_permission_bluetooth" and "sp_permission_location", with both defaulting
 * to true. The confirm button stays enabled only while both switches are checked. Dismiss, cancel,
 * confirm and exit are handled by separate listener objects, and results go out through
 * broadcastPermissionResult.
 */
package com.oplus.onet.ui.permission;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.coui.appcompat.couiswitch.COUISwitch;
import com.oplus.onet.R;

import app.codec.AppContext;
import app.codec.PermissionPreferences;
import app.debug.AppUtils;
import permission.CancelClickListener;
import permission.ConfirmClickListener;
import permission.ExitClickListener;
import permission.FinishOnDismissListener;
import sdk.ONetSdkInitializer;

public class GrantPermissionActivity extends AppCompatActivity {

    private static final String TAG = "GrantPermissionActivity";

    public static final int DEFAULT_VALUE = 0;

    /**
     * Stays null until showPermissionDialog runs, which is why dismissDialog and onDestroy test it
     * before use.
     */
    public com.coui.appcompat.panel.a_2 permissionDialog;

    public LinearLayout bluetoothPreference;
    public LinearLayout locationPreference;
    public COUISwitch bluetoothSwitch;
    public COUISwitch locationSwitch;
    public COUIButton confirmButton;
    /**
     * One listener serves both switches and tells them apart by view id, so both must keep the ids
     * switch_bluetooth and switch_location.
     */
    public final CheckedChangeListener checkedChangeListener = new CheckedChangeListener();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug(TAG, "onCreate");
        // Reading the field loads the class before it is used.
        String sdkName = ONetSdkInitializer.NAME;
        // The activity is attached to the SDK singleton before any window or dialog work is done.
        ONetSdkInitializer.Holder.INSTANCE.attach(this);
        Window window = this.getWindow();
        // setStatusBarColor only takes effect while this flag is set; colour 0 makes the status
        // bar fully transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        this.showPermissionDialog();
    }

    /**
     * This is a static helper that takes the activity as an argument, and the null check covers
     * calls made before the dialog is built.
     */
    public static void dismissDialog(GrantPermissionActivity activity) {
        if(activity.permissionDialog != null) {
            activity.permissionDialog.dismiss();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onDestroy() {
        AppUtils.logDebug(TAG, "onDestroy");
        // A dialog that is still showing is dismissed before the activity dies, because a dialog
        // left attached to a destroyed activity leaks its window.
        if(this.permissionDialog != null && this.permissionDialog.isShowing()) {
            dismissDialog(this);
        }

        super.onDestroy();
    }

    @Override
    public final void finish() {
        super.finish();
        AppUtils.logDebug(TAG, "finish");
        // Passing 0 for both animations suppresses the exit transition, so the activity disappears
        // together with its dialog.
        this.overridePendingTransition(0, 0);
    }

    private void showPermissionDialog() {
        AppUtils.logDebug(TAG, "showPermissionDialog");
        permissionDialog = new com.coui.appcompat.panel.a_2(this);
        // Touches outside the panel do nothing, so the user can only leave through the exit
        // button, the confirm button or a cancel, each with its own listener.
        this.permissionDialog.setCanceledOnTouchOutside(false);
        this.permissionDialog.t(false);
        this.permissionDialog.setOnDismissListener(new FinishOnDismissListener(this));
        // The layout is inflated without a parent because it is attached later through
        // setContentView on the dialog.
        @SuppressLint("InflateParams") View dialogViewInflater = this.getLayoutInflater().inflate(R.layout.perimission_request_dialog, null);
        bluetoothPreference = (LinearLayout) dialogViewInflater.findViewById(R.id.permission_preference_bluetooth);
        locationPreference = (LinearLayout) dialogViewInflater.findViewById(R.id.permission_preference_location);
        bluetoothSwitch = (COUISwitch) dialogViewInflater.findViewById(R.id.switch_bluetooth);
        locationSwitch = (COUISwitch) dialogViewInflater.findViewById(R.id.switch_location);
        confirmButton = (COUIButton) dialogViewInflater.findViewById(R.id.permission_btn_confirm);
        TextView exitButton = (TextView) dialogViewInflater.findViewById(R.id.permission_txt_exit);

        String grantPermissionContentT = this.getString(R.string.grant_permission_content_t);
        String grantPermissionConfirmContent = this.getString(R.string.grant_permission_confirm_content);
        // The statement is both strings joined by one space, for example "A" and "B" give "A B".
        String grantPermissionContent = grantPermissionContentT + " " + grantPermissionConfirmContent;

        ((TextView) dialogViewInflater.findViewById(R.id.txt_statement)).setText("" + grantPermissionContent);

        // Only these four views are required. If any is missing, result -2 is broadcast and the
        // activity finishes before the dialog is shown. The preference rows are allowed to be null
        // and are checked further down.
        if(bluetoothSwitch == null || locationSwitch == null || confirmButton == null || exitButton == null) {
            AppUtils.logError(TAG, "view is null!");
            broadcastPermissionResult(-2);
            this.finish();
            return;
        }

        // With nothing stored yet, both switches start checked, so on a first run the confirm
        // button starts enabled.
        bluetoothSwitch.setChecked(PermissionPreferences.getSharedPreferences(this.getApplicationContext()).getBoolean("sp_permission_bluetooth", true));
        locationSwitch.setChecked(PermissionPreferences.getSharedPreferences(this.getApplicationContext()).getBoolean("sp_permission_location", true));
        bluetoothSwitch.setClickable(true);
        locationSwitch.setClickable(true);
        bluetoothSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        locationSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        // The starting state follows the same rule the listener enforces: the button is enabled
        // only when both switches are on.
        confirmButton.setEnabled(this.bluetoothSwitch.isChecked() && this.locationSwitch.isChecked());
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        exitButton.setOnClickListener(new ExitClickListener(this));

        this.permissionDialog.setContentView(dialogViewInflater);
        this.permissionDialog.f().k(false);
        this.permissionDialog.t.getDragView().setVisibility(4);
        ((LinearLayout.LayoutParams)(((ViewGroup)this.permissionDialog.s.getParent())
                .getLayoutParams())).setMargins(0, 60, 0, 0);
        // The group position is set only when the row really is a card-list item layout.
        if(bluetoothPreference != null && bluetoothPreference instanceof COUICardListSelectedItemLayout) {
            ((COUICardListSelectedItemLayout) bluetoothPreference).setPositionInGroup(1);
        }

        if(locationPreference != null && locationPreference instanceof COUICardListSelectedItemLayout) {
            ((COUICardListSelectedItemLayout) locationPreference).setPositionInGroup(3);
        }

        this.permissionDialog.setOnCancelListener(new CancelClickListener(this));
        this.permissionDialog.show();
    }

    /**
     * setPackage limits delivery to receivers inside this app, and the application context lets
     * the broadcast go out even while the activity is finishing.
     */
    public final void broadcastPermissionResult(int result) {
        AppUtils.logDebug(TAG, "broadPermissionResult: " + result);
        Intent intent = new Intent();
        intent.setAction("oplus.intent.action.permission_result");
        intent.putExtra("PERMISSION_CALLBACK_RESULT", result);
        intent.setPackage(AppContext.getContext().getPackageName());
        AppContext.getContext().sendBroadcast(intent);
    }

    private class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        @Override  // android.widget.CompoundButton$OnCheckedChangeListener
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppUtils.logDebug(TAG, "Switch change, id: " + buttonView.getId() + " ,isChecked: " + isChecked);
            int id = buttonView.getId();
            if(id == R.id.switch_bluetooth) {
                // apply() writes asynchronously, and the saved value is what the switch shows the
                // next time the dialog is built.
                PermissionPreferences.getSharedPreferences(GrantPermissionActivity.this.getApplicationContext()).edit().putBoolean("sp_permission_bluetooth", isChecked).apply();
            } else if(id == R.id.switch_location) {
                PermissionPreferences.getSharedPreferences(GrantPermissionActivity.this.getApplicationContext()).edit().putBoolean("sp_permission_location", isChecked).apply();
            }

            // Turning either switch off disables confirm at once. Turning one on enables it only
            // if the other is also on. For example, with location on and Bluetooth flipped on,
            // both are checked, so the button is enabled.
            if(!isChecked) {
                confirmButton.setEnabled(false);
                return;
            }

            if(bluetoothSwitch.isChecked() && locationSwitch.isChecked()) {
                confirmButton.setEnabled(true);
            }
        }
    }

}
