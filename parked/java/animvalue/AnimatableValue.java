/*
 * Contract for a keyframed value that builds its animation, exposes its keyframes and says whether
 * it is static.
 */
package animvalue;

import java.util.List;

import animation.KeyframeAnimation;
import keyframe.Keyframe;

public interface AnimatableValue<K, A> {
    KeyframeAnimation<K, A> createAnimation();
    List<Keyframe<K>> getKeyframes();
    boolean isStatic();
}
