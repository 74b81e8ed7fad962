// Stand-in for the vendor UI library's rotating arrow (com.coui.appcompat.rotateview.COUIRotateView): an AppCompat image
// view; h tells whether its rotation animation is running (the app's animator listener sets and clears it).
package com.coui.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {
    /** True while the rotation animation runs. */
    public boolean h;

    public COUIRotateView(Context context) {
        super(context);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
