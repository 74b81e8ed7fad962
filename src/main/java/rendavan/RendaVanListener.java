/*
 * Touch listener that lets touches inside a dialog's content view pass through and sends all other
 * touches to the dialog as a copied event. Before the hit test, the content bounds are shifted by
 * the left and top of the Rect given at construction.
 */
package rendavan;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class RendaVanListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;

    public RendaVanListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View contentView = view.findViewById(android.R.id.content);
        int leftOffset = this.left;
        // Example: an offset of (10, 20) and content at (0, 0) sized 100 by 50 give the box (10,
        // 20)-(110, 70), and a touch at (50, 30) falls inside.
        int left = contentView.getLeft() + leftOffset;
        int right = contentView.getWidth() + left;
        int topOffset = this.top;
        int top = contentView.getTop() + topOffset;
        int bottom = contentView.getHeight() + top;
        RectF rectF = new RectF(left, top, right, bottom);
        if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
            // Returning false leaves the touch unconsumed, so the view handles it normally.
            return false;
        }
        // Touches outside the content go to the dialog, a lifted finger as an outside touch.
        MotionEvent outsideEvent = MotionEvent.obtain(motionEvent);
        // Action 1 is MotionEvent.ACTION_UP and 4 is ACTION_OUTSIDE; changing the copy leaves the
        // original event untouched.
        if (motionEvent.getAction() == 1) {
            outsideEvent.setAction(4);
        }
        view.performClick();
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
