/*
 * Scroll listener that calls the toolbar behavior's a() on every scroll change of the view it is
 * attached to, ignoring the scroll coordinates it receives.
 */
package app.toolbar;

import android.view.View;

import com.coui.appcompat.behavior.SecondToolbarBehavior;

public final class ScrollSyncListener implements View.OnScrollChangeListener {

    public final SecondToolbarBehavior behavior;

    public ScrollSyncListener(SecondToolbarBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        behavior.a();
    }
}
