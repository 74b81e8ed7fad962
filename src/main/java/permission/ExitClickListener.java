/*
 * When the exit button is clicked, logs it, sends result -1 through the activity, and then
 * dismisses the dialog.
 */
package permission;

import android.view.View;

import app.debug.AppUtils;

import com.oplus.onet.ui.permission.GrantPermissionActivity;

public final class ExitClickListener implements View.OnClickListener {

    public final GrantPermissionActivity activity;

    public ExitClickListener(GrantPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.logDebug("GrantPermissionActivity", "onExitButtonClick");
        // This is the same -1 that a cancelled dialog sends, so both count as refusal.
        activity.broadcastPermissionResult(-1);
        GrantPermissionActivity.dismissDialog(activity);
    }
}
