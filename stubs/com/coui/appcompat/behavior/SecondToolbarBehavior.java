// Stand-in for the vendor UI library's toolbar behaviour (com.coui.appcompat.behavior.SecondToolbarBehavior): a
// CoordinatorLayout behaviour for the bar above a scrolling list. a() re-reads how far the list has scrolled and lifts
// the bar (elevation) in proportion, up to its full elevation once the list has scrolled by the bar's height.
package com.coui.appcompat.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SecondToolbarBehavior extends CoordinatorLayout.Behavior<View> {
    private static final float MAX_ELEVATION_DP = 4f;
    private View bar;
    private View scrollingView;

    public SecondToolbarBehavior() {
    }

    public SecondToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target,
            int axes, int type) {
        bar = child;
        scrollingView = target;
        a();
        return false;
    }

    /** Brings the bar's elevation in line with the list's scroll position. */
    public void a() {
        if (bar == null || scrollingView == null || bar.getHeight() == 0) {
            return;
        }
        float fraction = Math.min(1f, Math.max(0, scrollingView.getScrollY()) / (float) bar.getHeight());
        bar.setElevation(fraction * MAX_ELEVATION_DP * bar.getResources().getDisplayMetrics().density);
    }
}
