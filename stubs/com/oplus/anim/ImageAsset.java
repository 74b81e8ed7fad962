// Stand-in for the vendor animation library (com.oplus.anim, a Lottie fork): an image asset of a composition and the
// bitmap currently drawn for it.
package com.oplus.anim;

import android.graphics.Bitmap;

public class ImageAsset {
    public Bitmap bitmap;
}
