// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A layer or repeater transform: anchor point,
// position, scale, rotation, opacity, skew; any part may be absent (null).
package a4;

public class e_2 implements b4.b_2 {
    public final f_2 anchorPoint;
    public final f_2 position;
    public final a_2 scale;
    public final b_2 rotation;
    public final a_2 opacity;
    public final b_2 startOpacity;
    public final b_2 endOpacity;
    public final b_2 skew;
    public final b_2 skewAngle;

    public e_2(f_2 anchorPoint, f_2 position, a_2 scale, b_2 rotation, a_2 opacity, b_2 startOpacity,
               b_2 endOpacity, b_2 skew, b_2 skewAngle) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
    }
}
