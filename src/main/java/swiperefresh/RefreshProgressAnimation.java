/*
 * Animation that shrinks a SwipeRefreshLayout's progress scale over its run by calling the
 * layout's non-public setAnimationProgress through reflection on each frame.
 */
package swiperefresh;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Method;

public final class RefreshProgressAnimation extends Animation {
    public final SwipeRefreshLayout refreshLayout;

    public RefreshProgressAnimation(SwipeRefreshLayout swipeRefreshLayout) {
        this.refreshLayout = swipeRefreshLayout;
    }

    @Override
    public final void applyTransformation(float f, Transformation transformation) {
        // Progress is the inverse of the interpolated time, so f = 0.25 sets 0.75 and the scale
        // reaches 0 at the end.
        setAnimationProgress(refreshLayout, 1.0f - f);
    }

    /**
     * SwipeRefreshLayout.setAnimationProgress(float) (the scale of the progress circle) is
     * package-private.
     */
    private static void setAnimationProgress(SwipeRefreshLayout layout, float progress) {
        try {
            // The method is looked up again on every frame. A missing or failing method is
            // rethrown as an unchecked IllegalStateException out of applyTransformation.
            Method method = SwipeRefreshLayout.class.getDeclaredMethod("setAnimationProgress", float.class);
            method.setAccessible(true);
            method.invoke(layout, progress);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("SwipeRefreshLayout.setAnimationProgress", e);
        }
    }
}
