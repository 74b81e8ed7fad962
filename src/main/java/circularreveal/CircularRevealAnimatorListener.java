/*
 * Ties a circular reveal widget's drawing cache to the life of one animation. The cache is built
 * when the animation starts and torn down when it ends, so the widget only holds it while the
 * animation runs.
 */
package circularreveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class CircularRevealAnimatorListener extends AnimatorListenerAdapter
{
    public final CircularRevealWidget listener;
    
    public CircularRevealAnimatorListener(final CircularRevealWidget listener) {
        super();
        this.listener = listener;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
        this.listener.destroyCircularRevealCache();
    }
    
    @Override
    public final void onAnimationStart(final Animator animator) {
        // Runs before the first animated frame, so the cache exists for the whole run and is
        // released in onAnimationEnd.
        this.listener.buildCircularRevealCache();
    }
}
