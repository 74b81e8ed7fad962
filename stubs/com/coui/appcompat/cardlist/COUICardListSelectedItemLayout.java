// Stand-in for the vendor UI library's card-list row (com.coui.appcompat.cardlist.COUICardListSelectedItemLayout): a
// LinearLayout that draws a card background whose rounded corners follow the row's place in its group.
package com.coui.appcompat.cardlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICardListSelectedItemLayout extends LinearLayout {
    /** Place in the group: 1 first row, 2 middle row, 3 last row; anything else a row standing alone. */
    public static final int POSITION_TOP = 1;
    public static final int POSITION_MIDDLE = 2;
    public static final int POSITION_BOTTOM = 3;
    private static final float RADIUS_DP = 16f;

    public COUICardListSelectedItemLayout(Context context) {
        this(context, null);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositionInGroup(0);
    }

    public void setPositionInGroup(int position) {
        float r = RADIUS_DP * getResources().getDisplayMetrics().density;
        float top = position == POSITION_MIDDLE || position == POSITION_BOTTOM ? 0f : r;
        float bottom = position == POSITION_TOP || position == POSITION_MIDDLE ? 0f : r;
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadii(new float[] {top, top, top, top, bottom, bottom, bottom, bottom});
        setBackground(card);
    }
}
