/*
 * Holds per-drawable font lookup state and the asset manager to load from, taken from the context
 * of the view that hosts the drawable.
 */
package animation.asset;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import lottie.MutablePair;

import java.util.HashMap;

public final class AnimationAssets {
    public final MutablePair<String> cache = new MutablePair<>();
    public final AssetManager assets;
    public final HashMap fontCache = new HashMap<>();
    public final HashMap fontMap = new HashMap<>();
    public String fontExtension = ".ttf";

    /**
     * When the callback is not a View there is no context to read assets from, so assets stays
     * null and only a warning is logged.
     */
    public AnimationAssets(Drawable.Callback drawable) {
        AssetManager assetManager;
        if (!(drawable instanceof View)) {
            Log.w("EffectiveAnimation", "EffectiveAnimationDrawable must be inside of a view for images to work.");
            assetManager = null;
        } else {
            assetManager = ((View) drawable).getContext().getAssets();
        }
        this.assets = assetManager;
    }
}
