// Stand-in for the vendor UI library's action menu view (com.coui.appcompat.toolbar.COUIActionMenuView): an AppCompat
// ActionMenuView whose overflow popup state n (themed context and content view) the app re-themes.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ActionMenuView;

import menu.ActionMenuState;

public class COUIActionMenuView extends ActionMenuView {
    /** The overflow popup: its items are laid out in the content view, made with this view's context. */
    public ActionMenuState n;

    public COUIActionMenuView(Context context) {
        this(context, null);
    }

    public COUIActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        n = new ActionMenuState(getContext(), new FrameLayout(getContext()));
    }
}
