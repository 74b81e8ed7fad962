// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. Trim path: the visible part of the paths before it (type 1 all at once, 2 each path on its own).
package b4;

public class p_2 implements b4.b_2 {
    public final String name;
    public final int type;
    public final a4.b_2 start;
    public final a4.b_2 end;
    public final a4.b_2 offset;
    public final boolean hidden;

    public p_2(String name, int type, a4.b_2 start, a4.b_2 end, a4.b_2 offset, boolean hidden) {
        this.name = name;
        this.type = type;
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.hidden = hidden;
    }

    /** The trim type of a file's type id. */
    public static int typeForId(int id) {
        if (id == 1 || id == 2) {
            return id;
        }
        throw new IllegalArgumentException("Unknown trim path type " + id);
    }
}
