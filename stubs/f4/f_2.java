// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork that is not in this
// tree; this is one of its obfuscated classes): only the members this app uses. Display helpers.
package f4;

import android.content.res.Resources;

public final class f_2 {
    /** The display's density: file units are dp, scaled to pixels by this. */
    public static float c() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
