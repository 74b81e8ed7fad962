/*
 * Opens the statement screen the way Settings does (extra_from 1) on a device that reports the
 * tablet feature, in portrait. It checks that the text starts with the description string and
 * includes the close-path string, that its start margin is 108 dp in pixels, and that the
 * toolbar's navigation button finishes the activity.
 */
package com.oplus.onet.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oplus.onet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The statement screen as Settings opens it: the statement text, the tablet margins, the close arrow. */
@RunWith(RobolectricTestRunner.class)
public class StatementActivityTest {
    @Test
    @Config(qualifiers = "port")
    public void showsTheStatementAndClosesFromTheToolbar() {
        // Marks the device as a tablet through the package manager's system feature list before
        // the activity is created.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.hardware.type.tablet", true);
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), StatementActivity.class).putExtra("extra_from", 1);
        ActivityController<StatementActivity> controller = Robolectric.buildActivity(StatementActivity.class, fromSettings).setup();
        StatementActivity activity = controller.get();

        TextView text = activity.findViewById(R.id.statement_textView);
        String statement = text.getText().toString();
        assertTrue(statement.startsWith(activity.getString(R.string.setting_statement_item_content_description)));
        assertTrue(statement.contains(activity.getString(R.string.setting_statement_item_content_close_path_switch)));
        // opened from Settings on a tablet in portrait: 108 dp each side
        int margin = Math.round(108 * activity.getResources().getDisplayMetrics().density);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) text.getLayoutParams()).getMarginStart());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((android.view.View) toolbar.getChildAt(indexOfNavigation(toolbar))).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the index of the first ImageButton child, and throws rather than returning an index
     * that would make getChildAt give null.
     */
    private static int indexOfNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return i;
            }
        }
        throw new AssertionError("no navigation button");
    }
}
