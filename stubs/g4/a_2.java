// Stand-in for the vendor animation library (com.oplus.anim, "EffectiveAnimation", a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A keyframe: start value a at frame c, ending
// at value e at frame f (the next keyframe's start); a static value has no frames.
package g4;

public class a_2 {
    public final com.oplus.anim.a_2 composition;
    public Object a;
    public Float c;
    public Object e;
    public Float f;

    /** A value that does not change. */
    public a_2(Object value) {
        this(null, value, value, null, null);
    }

    public a_2(com.oplus.anim.a_2 composition, Object startValue, Object endValue, Float startFrame, Float endFrame) {
        this.composition = composition;
        this.a = startValue;
        this.e = endValue;
        this.c = startFrame;
        this.f = endFrame;
    }
}
