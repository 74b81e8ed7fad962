// Stand-in for the vendor animation library (com.oplus.anim, "EffectiveAnimation", a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A position keyframe that moves along a path:
// d() rebuilds the path from its start to its end point once the end is known.
package x3;

import android.graphics.Path;
import android.graphics.PointF;

public class h_2 extends g4.a_2 {
    public Path path;

    public h_2(com.oplus.anim.a_2 composition, PointF startValue, PointF endValue, Float startFrame, Float endFrame) {
        super(composition, startValue, endValue, startFrame, endFrame);
        d();
    }

    public void d() {
        if (!(a instanceof PointF) || !(e instanceof PointF) || a.equals(e)) {
            path = null;
            return;
        }
        PointF start = (PointF) a;
        PointF end = (PointF) e;
        path = new Path();
        path.moveTo(start.x, start.y);
        path.lineTo(end.x, end.y);
    }
}
