// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A position keyframe that moves along a path:
// d() rebuilds the path from its start to its end point once the end is known.
package x3;

import android.graphics.Path;
import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.oplus.anim.LottieComposition;

import keyframe.Keyframe;

public class h_2 extends Keyframe<PointF> {
    public Path path;

    public h_2(LottieComposition composition, PointF startValue, PointF endValue, Interpolator interpolator,
               float startFrame, Float endFrame) {
        super(composition, startValue, endValue, interpolator, startFrame, endFrame);
        d();
    }

    public void d() {
        if (startValue == null || endValue == null || startValue.equals(endValue)) {
            path = null;
            return;
        }
        path = new Path();
        path.moveTo(startValue.x, startValue.y);
        path.lineTo(endValue.x, endValue.y);
    }
}
