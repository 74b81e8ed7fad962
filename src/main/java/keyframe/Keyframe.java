/*
 * Holds one animation keyframe: start and end values, the frame range they span and an
 * interpolator, and converts that frame range into a progress fraction of its composition. The
 * six-argument constructor ties a keyframe to a composition. The single-value constructor makes a
 * static keyframe with no composition or interpolator, whose progress range is always 0 to 1.
 * Progress values are computed lazily and cached in fields that start at Float.MIN_VALUE as an
 * unset marker.
 */
package keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.oplus.anim.LottieComposition;

public class Keyframe<T> {
    public final LottieComposition composition;

    public T endValue;
    public PointF controlPoint1 = null;
    public PointF controlPoint2;
    public float cachedStartX;
    public float cachedEndX;
    public int cachedStartInt;
    public int cachedEndInt;
    /**
     * Float.MIN_VALUE means not yet computed; getStartProgress and getEndProgress fill these on
     * their first call.
     */
    public float startProgressCache;
    public float endProgressCache;

    public final Interpolator interpolator;
    public final T startValue;
    public final float startFrame;
    public Float endFrame;

    {
        cachedStartX = -3.9876458E06F;
        cachedEndX = -3.9876458E06F;
        cachedStartInt = 784923401;
        cachedEndInt = 784923401;
        startProgressCache = Float.MIN_VALUE;
        endProgressCache = Float.MIN_VALUE;
    }

    public Keyframe(LottieComposition composition, T startValue, T endValue,
                    Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        // With no composition, the progress getters ignore these frames and return 0 and 1.
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public final boolean isHold() {
        // Keyframes from the single-value constructor always count as hold, since their
        // interpolator is null.
        return interpolator == null;
    }

    public final float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgressCache == Float.MIN_VALUE) {
            // Example: composition frames 0 to 60 and startFrame 30 give (30 - 0) / (60 - 0) =
            // 0.5.
            startProgressCache = (startFrame - composition.startFrame)
                    / (composition.endFrame - composition.startFrame);
        }
        return startProgressCache;
    }

    public final float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgressCache == Float.MIN_VALUE) {
            // A null endFrame makes the keyframe run to the end of the composition, progress 1.
            if (endFrame == null) {
                endProgressCache = 1f;
            } else {
                float startProgress = getStartProgress();
                float endProgress = (endFrame - startFrame)
                        / (composition.endFrame - composition.startFrame);
                // End progress is the start progress plus the span's fraction; continuing the
                // example, endFrame 45 gives 0.5 + 15 / 60 = 0.75.
                endProgressCache = startProgress + endProgress;
            }

        }
        return endProgressCache;
    }

    @Override
    public final String toString() {
        return "Keyframe{" + "startValue=" + startValue +
                ", endValue=" + endValue + ", startFrame=" + startFrame +
                ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }
}
