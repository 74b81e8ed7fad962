// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A free-form shape path: its index in the group and its path keyframes.
package b4;

public class n_2 implements b4.b_2 {
    public final String name;
    public final int index;
    public final a4.a_2 shapePath;
    public final boolean hidden;

    public n_2(String name, int index, a4.a_2 shapePath, boolean hidden) {
        this.name = name;
        this.index = index;
        this.shapePath = shapePath;
        this.hidden = hidden;
    }
}
