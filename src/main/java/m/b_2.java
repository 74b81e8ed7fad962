package m;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card's rounded background: a filled round rectangle of radius a, inset by the shadow padding e when f
 * (use compat padding) is set; g (prevent corner overlap) adds the corner part to that inset.
 */
public class b_2 extends Drawable {
    public float a;
    public float e;
    public boolean f;
    public boolean g;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF boundsF = new RectF();

    /** Recomputes the drawn rectangle from bounds (null: the drawable's own bounds). */
    public void c(Rect bounds) {
        if (bounds == null) {
            bounds = getBounds();
        }
        Rect inner = new Rect(bounds);
        if (f) {
            inner.inset((int) Math.ceil(c_2.a(e, a, g)), (int) Math.ceil(c_2.b(e, a, g)));
        }
        boundsF.set(inner);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        c(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, a, a, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
