// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. A group of shape contents, drawn together.
package b4;

import java.util.List;

public class m_2 implements b4.b_2 {
    public final String name;
    public final List<b_2> items;
    public final boolean hidden;

    public m_2(String name, List<b_2> items, boolean hidden) {
        this.name = name;
        this.items = items;
        this.hidden = hidden;
    }
}
