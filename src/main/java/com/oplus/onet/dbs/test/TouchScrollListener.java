/*
 * Stops the parent from intercepting touches while a finger is on the message view, so an
 * enclosing scroller does not take the view's own vertical scrolling.
 */
package com.oplus.onet.dbs.test;

import android.view.MotionEvent;
import android.view.View;

public final class TouchScrollListener implements View.OnTouchListener {
    public static final TouchScrollListener INSTANCE = new TouchScrollListener();

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int defaultValue = TestActivity.DEFAULT_VALUE;
        // Action codes 0 and 2 are down and move, which hold the lock; 1 is up, which releases it.
        if (event.getAction() == 0) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == 2) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == 1) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }

        return false;
    }

}
