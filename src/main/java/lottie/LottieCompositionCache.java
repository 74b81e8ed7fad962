/*
 * Process-wide singleton holding an LruCache of compositions keyed by string. It is capped at 20
 * entries, since LruCache counts each entry as 1 by default.
 */
package lottie;

import android.util.LruCache;

import com.oplus.anim.LottieComposition;

public final class LottieCompositionCache {
    public static final LottieCompositionCache INSTANCE = new LottieCompositionCache();
    public final LruCache<String, LottieComposition> cache;

    public LottieCompositionCache() {
        super();
        this.cache = new LruCache<>(20);
    }
}
