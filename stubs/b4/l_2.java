// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A solid fill of a shape group: colour and opacity over time, and the path fill rule.
package b4;

import android.graphics.Path;

public class l_2 implements b4.b_2 {
    public final String name;
    public final boolean fillEnabled;
    public final Path.FillType fillType;
    public final a4.a_2 color;
    public final a4.a_2 opacity;
    public final boolean hidden;

    public l_2(String name, boolean fillEnabled, Path.FillType fillType, a4.a_2 color, a4.a_2 opacity, boolean hidden) {
        this.name = name;
        this.fillEnabled = fillEnabled;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.hidden = hidden;
    }
}
