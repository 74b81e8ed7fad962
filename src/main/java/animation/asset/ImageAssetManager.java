/*
 * Tracks the image assets of an animation drawable and lets callers swap an asset's bitmap under a
 * shared lock. The constructor makes the images folder end with a slash. It adopts the caller's
 * asset map and delegate only when the drawable is hosted in a View; otherwise it keeps an empty
 * map and no context.
 */
package animation.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.oplus.anim.ImageAsset;
import com.oplus.anim.ImageAssetDelegate;

import animation.trace.AnimationTrace;

import java.util.HashMap;
import java.util.Map;

public final class ImageAssetManager {
    public static final Object lock = new Object();
    public ImageAssetDelegate assetDelegate;
    public final Context context;
    public String imagesFolder;
    public final Map<String, ImageAsset> images;

    public ImageAssetManager(Drawable.Callback drawable, String folder, ImageAssetDelegate delegate, Map<String, ImageAsset> map) {
        this.imagesFolder = folder;
        // Turns a folder such as "images" into "images/"; a null or empty folder is left
        // unchanged.
        if (!TextUtils.isEmpty(folder)) {
            if (this.imagesFolder.charAt(this.imagesFolder.length() - 1) != '/') {
                StringBuilder sb = new StringBuilder();
                sb.append(this.imagesFolder);
                sb.append('/');
                this.imagesFolder = sb.toString();
            }
        }
        if (!(drawable instanceof View)) {
            Log.w("EffectiveAnimation", "EffectiveAnimationDrawable must be inside of a view for images to work.");
            this.images = new HashMap();
            this.context = null;
            return;
        }
        this.context = ((View) drawable).getContext();
        this.images = map;
        this.assetDelegate = delegate;
    }

    /**
     * Replaces the stored bitmap for key and returns the new one. The old bitmap is recycled only
     * when the new one is null, and a key with no asset throws a NullPointerException.
     */
    public final Bitmap updateBitmap(String key, Bitmap bitmap) {
        // lock is static, so updates from every manager instance run one at a time.
        synchronized (lock) {
            int level = AnimationTrace.level;
            ImageAsset asset = this.images.get(key);
            Bitmap bitmap2 = asset.bitmap;
            if (!(bitmap2 == null || bitmap != null)) {
                bitmap2.recycle();
            }
            asset.bitmap = bitmap;
        }
        return bitmap;
    }
}
