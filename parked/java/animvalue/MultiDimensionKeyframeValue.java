/*
 * Holds a keyframe list and, when an animation is requested, picks the animation class from an
 * integer type.
 */
package animvalue;

import java.util.List;

import animatable.BaseAnimatableValue;
import animation.KeyframeAnimation;
import animation.MultiDimensionKeyframeAnimation;
import animation.MultiDimensionListKeyframeAnimation;

public final class MultiDimensionKeyframeValue extends BaseAnimatableValue {
    public final int type;

    public MultiDimensionKeyframeValue(List list, int type) {
        super(list, 3);
        this.type = type;
    }

    @Override
    public final KeyframeAnimation createAnimation() {
        // Types 0 and 1 both build MultiDimensionKeyframeAnimation and pass the type through. Any
        // other value, negatives included, falls to the list-based animation, so type 5 gives
        // MultiDimensionListKeyframeAnimation.
        switch(type) {
            case 0:
                return new MultiDimensionKeyframeAnimation((List) keyframes, 0);
            case 1:
                return new MultiDimensionKeyframeAnimation((List) keyframes, 1);
            default:
                return new MultiDimensionListKeyframeAnimation((List) keyframes);
        }
    }
}
