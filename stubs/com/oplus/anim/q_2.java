// Stand-in for the logger of the vendor's animation library (com.oplus.anim, a Lottie fork that is not in this tree):
// only the members this app uses. A warning is written to the log once per distinct message.
package com.oplus.anim;

import android.util.Log;

import java.util.HashSet;

public final class q_2 {
    /** The messages already warned about. */
    public static final HashSet<String> a = new HashSet<>();

    /** Warns once per distinct message. */
    public static void b(String message) {
        synchronized (a) {
            if (!a.add(message)) {
                return;
            }
        }
        Log.w("EffectiveAnimation", message);
    }
}
