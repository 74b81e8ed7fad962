// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A gradient stroke: the gradient of a d_2 plus the stroke's width, caps, joins and dash pattern.
package b4;

import java.util.List;

public class e_2 implements b4.b_2 {
    public final String name;
    public final int gradientType;
    public final a4.c_2 colors;
    public final a4.a_2 opacity;
    public final a4.a_2 startPoint;
    public final a4.a_2 endPoint;
    public final a4.b_2 width;
    public final o_2.b_2 capType;
    public final o_2.c_2 joinType;
    public final float miterLimit;
    public final List lineDashPattern;
    public final a4.b_2 dashOffset;
    public final boolean hidden;

    public e_2(String name, int gradientType, a4.c_2 colors, a4.a_2 opacity, a4.a_2 startPoint, a4.a_2 endPoint, a4.b_2 width, o_2.b_2 capType, o_2.c_2 joinType, float miterLimit, List lineDashPattern, a4.b_2 dashOffset, boolean hidden) {
        this.name = name;
        this.gradientType = gradientType;
        this.colors = colors;
        this.opacity = opacity;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.width = width;
        this.capType = capType;
        this.joinType = joinType;
        this.miterLimit = miterLimit;
        this.lineDashPattern = lineDashPattern;
        this.dashOffset = dashOffset;
        this.hidden = hidden;
    }
}
