// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A gradient fill: gradient type (1 linear, 2 radial), colours, opacity, start and end points.
package b4;

import android.graphics.Path;

public class d_2 implements b4.b_2 {
    public final String name;
    public final int gradientType;
    public final Path.FillType fillType;
    public final a4.c_2 colors;
    public final a4.a_2 opacity;
    public final a4.a_2 startPoint;
    public final a4.a_2 endPoint;
    public final boolean hidden;

    public d_2(String name, int gradientType, Path.FillType fillType, a4.c_2 colors, a4.a_2 opacity, a4.a_2 startPoint, a4.a_2 endPoint, boolean hidden) {
        this.name = name;
        this.gradientType = gradientType;
        this.fillType = fillType;
        this.colors = colors;
        this.opacity = opacity;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.hidden = hidden;
    }
}
