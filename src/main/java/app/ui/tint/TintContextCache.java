/*
 * Ties a tint cache to a Context without keeping that Context alive. The static map holds weak
 * keys, so an entry can be dropped once its Context is collected. Each instance keeps only a weak
 * reference back to its Context, plus a SparseArray of ColorStateList.
 */
package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

public final class TintContextCache {
    public static final WeakHashMap<Context, TintContextCache> instances =
            new WeakHashMap<Context, TintContextCache>();
    /**
     * A strong reference here would let the map's value keep its own key reachable, and the
     * WeakHashMap entry would never be cleared.
     */
    public final WeakReference<Context> contextRef;
    public SparseArray<ColorStateList> tintList;

    static {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        new LinkedHashMap<>(0, 0.75F, true);
    }

    public TintContextCache(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }
}
