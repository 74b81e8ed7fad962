// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A rectangle shape: position, size and corner roundness.
package b4;

public class i_2 implements b4.b_2 {
    public final String name;
    public final a4.f_2 position;
    public final a4.a_2 size;
    public final a4.b_2 cornerRadius;
    public final boolean hidden;

    public i_2(String name, a4.f_2 position, a4.a_2 size, a4.b_2 cornerRadius, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.hidden = hidden;
    }
}
