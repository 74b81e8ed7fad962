// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. An animatable position: either keyframes of
// PointF, or x and y animated apart (split position).
package a4;

import java.util.List;

public class f_2 {
    public final List keyframes;
    public final b_2 x;
    public final b_2 y;

    public f_2(List keyframes) {
        this.keyframes = keyframes;
        this.x = null;
        this.y = null;
    }

    public f_2(b_2 x, b_2 y) {
        this.keyframes = null;
        this.x = x;
        this.y = y;
    }
}
