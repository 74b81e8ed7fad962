// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. An animatable value held as keyframes; one
// class serves several kinds, told apart by type: 0 colour, 1 integer (opacity), 2 point, 3 shape path.
package a4;

import java.util.List;

public class a_2 {
    public final List keyframes;
    public final int type;

    public a_2(List keyframes, int type) {
        this.keyframes = keyframes;
        this.type = type;
    }
}
