/*
 * When the confirm button is clicked, logs it, sends result 0 through the activity, and then
 * dismisses the dialog.
 */
package permission;

import android.view.View;

import app.debug.AppUtils;

import com.oplus.onet.ui.permission.GrantPermissionActivity;

public final class ConfirmClickListener implements View.OnClickListener {

    public final GrantPermissionActivity activity;

    public ConfirmClickListener(GrantPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.logDebug("GrantPermissionActivity", "onConfirmBtnClick");
        // 0 is the confirm code; the exit button and cancel both send -1.
        activity.broadcastPermissionResult(0);
        GrantPermissionActivity.dismissDialog(activity);
    }
}
