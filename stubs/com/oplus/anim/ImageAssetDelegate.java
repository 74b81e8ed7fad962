// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork): supplies the bitmap of an image asset.
package com.oplus.anim;

import android.graphics.Bitmap;

public interface ImageAssetDelegate {
    Bitmap fetchBitmap(ImageAsset asset);
}
