// Stand-in for the vendor UI library's bottom-sheet panel dialog (com.coui.appcompat.panel.a_2, the name the app's
// code calls it by): a Material BottomSheetDialog whose content sits in a COUIPanelContentLayout (drag handle above a
// content frame). Only the members this app calls.
package com.coui.appcompat.panel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class a_2 extends BottomSheetDialog {
    /** The panel body: drag handle and content frame. */
    public final COUIPanelContentLayout t;
    /** The content view last given to setContentView. */
    public View s;

    public a_2(Context context) {
        super(context);
        t = new COUIPanelContentLayout(getContext());
    }

    /** Whether the panel follows a drag of the sheet. */
    public void t(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /** The sheet's behaviour. */
    public Behavior f() {
        return new Behavior(getBehavior());
    }

    @Override
    public void setContentView(View view) {
        s = view;
        t.setContent(view);
        super.setContentView(t);
    }

    public static final class Behavior {
        public final BottomSheetBehavior<FrameLayout> behavior;

        public Behavior(BottomSheetBehavior<FrameLayout> behavior) {
            this.behavior = behavior;
        }

        /** Whether dragging the sheet down may hide (and so cancel) the panel. */
        public void k(boolean hideable) {
            behavior.setHideable(hideable);
        }
    }
}
