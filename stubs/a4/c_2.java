// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. An animatable gradient (keyframes of e4.a_2.Gradient);
// type 0 is the only kind the app builds.
package a4;

import java.util.List;

public class c_2 {
    public final List keyframes;
    public final int type;

    public c_2(List keyframes, int type) {
        this.keyframes = keyframes;
        this.type = type;
    }
}
