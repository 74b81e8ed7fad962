// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A circle (ellipse) shape: position, size, drawn reversed or not.
package b4;

public class a_2 implements b4.b_2 {
    public final String name;
    public final a4.f_2 position;
    public final a4.a_2 size;
    public final boolean reversed;
    public final boolean hidden;

    public a_2(String name, a4.f_2 position, a4.a_2 size, boolean reversed, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.reversed = reversed;
        this.hidden = hidden;
    }
}
