package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import compat.ViewAnimator;
import compat.ViewUtils;

import accessibility.ViewCommand;

import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Accessibility command that moves the child off screen by its own width and makes it fully
 * transparent.
 */
public final class SwipeDismissAccessibility implements ViewCommand {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissAccessibility(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean perform(View child, ViewCommand.Arguments arguments) {
        // When a(child) is false, nothing is changed and the command reports not handled.
        if (this.behavior.a(child)) {
            WeakHashMap<View, ViewAnimator> map = ViewUtils.animatorMap;
            // Layout direction 1 is right-to-left.
            boolean isRtl = ViewUtils.Impl.getLayoutDirection(child) == 1;
            final int direction = this.behavior.c;
            boolean toLeft = true;
            // The offset is negative only for value 0 under right-to-left or value 1 under
            // left-to-right; any other value gives a positive offset.
            if (!(direction == 0 && isRtl) && (direction != 1 || isRtl)) {
                toLeft = false;
            }
            int width = child.getWidth();
            if (toLeft) {
                width = -width;
            }
            child.offsetLeftAndRight(width);
            child.setAlpha(0.0f);
            Objects.requireNonNull(this.behavior);
            return true;
        }
        return false;
    }
}
