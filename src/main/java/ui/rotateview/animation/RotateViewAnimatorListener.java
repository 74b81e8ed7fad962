/*
 * Keeps the rotate view's h flag true while an animation runs: it is set on start and cleared on
 * cancel or end.
 */
package ui.rotateview.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.coui.appcompat.rotateview.COUIRotateView;

public final class RotateViewAnimatorListener extends AnimatorListenerAdapter {

    public final COUIRotateView rotateView;

    public RotateViewAnimatorListener(COUIRotateView view) {
        rotateView = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        rotateView.h = true;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Animator follows a cancel with an end callback, so the flag is cleared again in
        // onAnimationEnd.
        rotateView.h = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        rotateView.h = false;
    }
}
