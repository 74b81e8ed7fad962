/*
 * Presents two float keyframe values, one for x and one for y, as a single point value.
 * createAnimation builds an animation for each axis and combines them in a
 * SplitPositionKeyframeAnimation.
 */
package animvalue;

import android.graphics.PointF;

import java.util.List;

import animation.KeyframeAnimation;
import animation.SplitPositionKeyframeAnimation;
import keyframe.Keyframe;

public final class SplitPositionKeyframeValue implements AnimatableValue<PointF, PointF> {
    public final PositionKeyframeValue xPosition;
    public final PositionKeyframeValue yPosition;

    public SplitPositionKeyframeValue(PositionKeyframeValue xPos, PositionKeyframeValue yPos) {
        this.xPosition = xPos;
        this.yPosition = yPos;
    }

    @Override
    public final KeyframeAnimation<PointF, PointF> createAnimation() {
        return new SplitPositionKeyframeAnimation(this.xPosition.createAnimation(),
                this.yPosition.createAnimation());
    }

    @Override
    public final List<Keyframe<PointF>> getKeyframes() {
        // There is no merged keyframe list, so this always throws; callers must go through
        // createAnimation or isStatic instead.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public final boolean isStatic() {
        // Static only when both axes are; a single moving axis makes the point move.
        return this.xPosition.isStatic() && this.yPosition.isStatic();
    }
}
