// Stand-in for the vendor animation library (com.oplus.anim, "EffectiveAnimation", a Lottie fork that is not in this
// tree): its composition, only the members this app uses: the warnings a parse collects (a) and whether a dash
// pattern was seen (n).
package com.oplus.anim;

import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    public final Set<String> warnings = new LinkedHashSet<>();
    public boolean n;

    /** Records a parse warning and logs it once. */
    public void a(String warning) {
        q_2.b(warning);
        warnings.add(warning);
    }
}
