/*
 * A click listener that closes the StatementActivity it was created with.
 */
package setting.strength;

import android.app.Activity;
import android.view.View;

import com.oplus.onet.ui.setting.StatementActivity;

import app.util3.CommonUtils;

public final class StatementCloseListener implements View.OnClickListener {
    public final StatementActivity activity;

    public StatementCloseListener(StatementActivity statementActivity) {
        this.activity = statementActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        // Fails fast, labelled "this$0", if the listener was built without an activity, before
        // finish() is reached.
        CommonUtils.checkParameterNotNull(activity, "this$0");
        activity.finish();
    }
}
