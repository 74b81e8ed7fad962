/*
 * Float keyframe value whose animation is always a FloatKeyframeAnimation over the stored
 * keyframes.
 */
package animvalue;

import java.util.List;

import animatable.BaseAnimatableValue;
import animation.FloatKeyframeAnimation;
import animation.KeyframeAnimation;
import keyframe.Keyframe;

public final class PositionKeyframeValue extends BaseAnimatableValue {
    /**
     * Hands the base class a single 0.0f value instead of a keyframe list.
     */
    public PositionKeyframeValue() {
        super(0.0f);
    }
    public PositionKeyframeValue(List<Keyframe<Float>> list) {
        super(list, 3);
    }

    @Override
    public final KeyframeAnimation<Float, Float> createAnimation() {
        return new FloatKeyframeAnimation((List) keyframes);
    }
}
