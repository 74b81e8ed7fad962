/*
 * Handles cancellation of the permission dialog by logging it, sending result -1 through the
 * activity, and then dismissing the dialog.
 */
package permission;

import android.content.DialogInterface;

import app.debug.AppUtils;

import com.oplus.onet.ui.permission.GrantPermissionActivity;

public final class CancelClickListener implements DialogInterface.OnCancelListener {

    public final GrantPermissionActivity activity;

    public CancelClickListener(GrantPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppUtils.logDebug("GrantPermissionActivity", "onCancel");
        // Cancel sends the same -1 as the exit button, so this code alone does not tell the two
        // apart.
        activity.broadcastPermissionResult(-1);
        GrantPermissionActivity.dismissDialog(activity);
    }
}
