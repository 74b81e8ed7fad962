// Stand-in for the vendor UI library's toolbar (com.coui.appcompat.toolbar.COUIToolbar): an AppCompat Toolbar; h is
// its action menu view once the toolbar has made one (when its menu is first asked for).
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    /** The toolbar's action menu view, or null while it has none. */
    public ActionMenuView h;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Menu getMenu() {
        Menu menu = super.getMenu();
        if (h == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ActionMenuView) {
                    h = (ActionMenuView) child;
                    break;
                }
            }
        }
        return menu;
    }
}
