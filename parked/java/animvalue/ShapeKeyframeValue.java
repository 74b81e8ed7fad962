/*
 * Holds a keyframe list and, when an animation is requested, maps an integer type to one of four
 * shape animation classes.
 */
package animvalue;

import java.util.List;

import animatable.BaseAnimatableValue;
import animation.KeyframeAnimation;
import animation.ShapeDataKeyframeAnimation;
import animation.ShapeKeyframeAnimation;
import animation.ShapePathKeyframeAnimation;
import animation.ShapeStyleKeyframeAnimation;

public final class ShapeKeyframeValue extends BaseAnimatableValue {
    public final int type;

    public ShapeKeyframeValue(List list, int type) {
        super(list, 3);
        this.type = type;
    }

    @Override
    public final KeyframeAnimation createAnimation() {
        // Type 0 gives ShapeKeyframeAnimation, 1 the data variant and 2 the path variant; every
        // other value, such as 3 or -1, yields ShapeStyleKeyframeAnimation.
        switch(type) {
            case 0:
                return new ShapeKeyframeAnimation((List) keyframes);
            case 1:
                return new ShapeDataKeyframeAnimation((List) keyframes);
            case 2:
                return new ShapePathKeyframeAnimation((List) keyframes);
            default:
                return new ShapeStyleKeyframeAnimation((List) keyframes);
        }
    }
}
