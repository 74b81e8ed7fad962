// Stand-in for the vendor UI library's panel body (com.coui.appcompat.panel): the vertical layout of a bottom-sheet
// panel, a drag handle above a frame that holds the panel's content.
package com.coui.appcompat.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class COUIPanelContentLayout extends LinearLayout {
    private final View dragView;
    private final FrameLayout contentFrame;

    public COUIPanelContentLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dragView = new View(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(Color.LTGRAY);
        handle.setCornerRadius(2 * density);
        dragView.setBackground(handle);
        LayoutParams handleParams = new LayoutParams(Math.round(32 * density), Math.round(4 * density));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        handleParams.setMargins(0, Math.round(8 * density), 0, Math.round(8 * density));
        addView(dragView, handleParams);
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getDragView() {
        return dragView;
    }

    /** Puts view in the content frame, in place of what was there. */
    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
