/*
 * Accessibility action that dismisses a view the way a swipe would: when the SwipeDismissBehavior
 * allows it, the view is shifted one full width sideways and made fully transparent, and the
 * method returns true. The direction combines the behavior's swipe-direction field, read by
 * reflection, with the view's layout direction. If the behavior refuses the view, nothing changes
 * and it returns false.
 */
package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import java.lang.reflect.Field;
import java.util.Objects;

public final class SwipeDismissAccessibility implements AccessibilityViewCommand {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissAccessibility(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean perform(View child, AccessibilityViewCommand.CommandArguments arguments) {
        if (this.behavior.canSwipeDismissView(child)) {
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            boolean isRtl = ViewCompat.getLayoutDirection(child) == 1;
            final int direction = swipeDirection(this.behavior);
            // The view moves left only for start-to-end (0) in a right-to-left layout or
            // end-to-start (1) in a left-to-right layout, since both point the swipe to the
            // physical left; any other value, including 2 for either direction, moves it right.
            boolean toLeft = true;
            if (!(direction == 0 && isRtl) && (direction != 1 || isRtl)) {
                toLeft = false;
            }
            // Example: a 300-pixel-wide child moving left is offset by -300, so it sits exactly
            // one width to the left of its original position.
            int width = child.getWidth();
            if (toLeft) {
                width = -width;
            }
            child.offsetLeftAndRight(width);
            // The view stays in the hierarchy; only its position and opacity change here.
            child.setAlpha(0.0f);
            Objects.requireNonNull(this.behavior);
            return true;
        }
        return false;
    }

    /**
     * The behaviour's swipe direction (SWIPE_DIRECTION_*), a package-private field of Material's
     * SwipeDismissBehavior.
     */
    private static int swipeDirection(SwipeDismissBehavior behavior) {
        try {
            // Looking the field up on SwipeDismissBehavior itself still works for subclass
            // instances, because the field is declared there. NoSuchFieldException and
            // IllegalAccessException are rethrown as an unchecked IllegalStateException.
            Field field = SwipeDismissBehavior.class.getDeclaredField("swipeDirection");
            field.setAccessible(true);
            return field.getInt(behavior);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("SwipeDismissBehavior.swipeDirection", e);
        }
    }
}
