package androidx.cardview.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * CardView's delegate as the card's shadow implementation uses it: the card (this$0), its background (a),
 * whether rounded corners may overlap the content (a()) and the shadow padding set around it (b()).
 */
public class CardView$a implements m.a_2 {
    public final CardView this$0;
    public Drawable a;
    /** The padding last set for the shadow, left/top/right/bottom. */
    public final Rect shadowPadding = new Rect();

    public CardView$a(CardView card) {
        this.this$0 = card;
    }

    public boolean a() {
        return this$0.getPreventCornerOverlap();
    }

    public void b(int left, int top, int right, int bottom) {
        shadowPadding.set(left, top, right, bottom);
        this$0.requestLayout();
    }
}
