/*
 * Finishes the permission activity when the dialog it is attached to is dismissed, whatever caused
 * the dismissal.
 */
package permission;

import android.content.DialogInterface;

import com.oplus.onet.ui.permission.GrantPermissionActivity;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    public final GrantPermissionActivity activity;

    public FinishOnDismissListener(GrantPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
