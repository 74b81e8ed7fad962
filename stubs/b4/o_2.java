// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A solid stroke: colour, opacity, width, caps, joins, miter limit and dash pattern.
package b4;

import java.util.List;

public class o_2 implements b4.b_2 {
    public final String name;
    public final a4.b_2 dashOffset;
    public final List lineDashPattern;
    public final a4.a_2 color;
    public final a4.a_2 opacity;
    public final a4.b_2 width;
    public final b_2 capType;
    public final c_2 joinType;
    public final float miterLimit;
    public final boolean hidden;

    public o_2(String name, a4.b_2 dashOffset, List lineDashPattern, a4.a_2 color, a4.a_2 opacity, a4.b_2 width, b_2 capType, c_2 joinType, float miterLimit, boolean hidden) {
        this.name = name;
        this.dashOffset = dashOffset;
        this.lineDashPattern = lineDashPattern;
        this.color = color;
        this.opacity = opacity;
        this.width = width;
        this.capType = capType;
        this.joinType = joinType;
        this.miterLimit = miterLimit;
        this.hidden = hidden;
    }

    /** Line caps, in the order of the file's ids 1-3. */
    public enum b_2 {
        BUTT, ROUND, UNKNOWN
    }

    /** Line joins, in the order of the file's ids 1-3. */
    public enum c_2 {
        MITER, ROUND, BEVEL
    }
}
