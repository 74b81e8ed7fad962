// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. Merge paths: how the paths before it are combined (mode 1 merge, 2 add, 3 subtract, 4 intersect, 5 exclude intersections).
package b4;

public class g_2 implements b4.b_2 {
    public final String name;
    public final int mode;
    public final boolean hidden;

    public g_2(String name, int mode, boolean hidden) {
        this.name = name;
        this.mode = mode;
        this.hidden = hidden;
    }

    /** The merge mode of a file's mode id; an unknown id merges. */
    public static int modeForId(int id) {
        return id >= 1 && id <= 5 ? id : 1;
    }
}
