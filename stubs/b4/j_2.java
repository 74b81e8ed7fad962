// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A repeater: copies of the contents before it, each moved on by the transform.
package b4;

public class j_2 implements b4.b_2 {
    public final String name;
    public final a4.b_2 copies;
    public final a4.b_2 offset;
    public final a4.e_2 transform;
    public final boolean hidden;

    public j_2(String name, a4.b_2 copies, a4.b_2 offset, a4.e_2 transform, boolean hidden) {
        this.name = name;
        this.copies = copies;
        this.offset = offset;
        this.transform = transform;
        this.hidden = hidden;
    }
}
