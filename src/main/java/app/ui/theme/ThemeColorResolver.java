/*
 * Reads one color attribute from the context's theme, returns defaultColor when the theme lacks
 * it, and recycles the array.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeColorResolver {
    public static int resolveThemeColor(Context context, int attr, int defaultColor) {
        TypedArray array = context.getTheme()
                .obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, defaultColor);
        array.recycle();
        return color;
    }
}
