/*
 * Derives color state lists from an existing one: a two-state selector built from its pressed
 * colors with doubled opacity, a transparent fallback for null lists, and a check on whether a
 * state set is enabled and interactive.
 */
package ui.colorstate;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public final class ColorStateListUtils {

    public static final int[] statePressed = new int[]{android.R.attr.state_pressed};
    public static final int[] stateSelectedPressed = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] stateSelected = new int[]{android.R.attr.state_selected};

    /**
     * Selected states take the selected-and-pressed color, and every other state takes the pressed
     * color; both pass through getStateColorWithAlpha.
     */
    public static ColorStateList createSelectorColorList(ColorStateList colorStateList) {
        int selectedColor = getStateColorWithAlpha(colorStateList, stateSelectedPressed);
        int normalColor = getStateColorWithAlpha(colorStateList, statePressed);
        // Order matters: ColorStateList uses the first entry that matches, and StateSet.NOTHING
        // matches any state, so it has to come last.
        int[][] states = new int[][]{stateSelected, StateSet.NOTHING};
        int[] colors = new int[]{selectedColor, normalColor};
        return new ColorStateList(states, colors);
    }

    public static int getStateColorWithAlpha(ColorStateList colorStateList, int[] states) {
        int color = colorStateList != null ? colorStateList.getColorForState(states, colorStateList.getDefaultColor()) : Color.TRANSPARENT;
        // Alpha is doubled and capped at 255: for example, 64 becomes 128 and 144 becomes 255. A
        // null list gives transparent, whose alpha stays 0.
        int alpha = Math.min(Color.alpha(color) * 2, 255);
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static ColorStateList nonNullColorList(ColorStateList colorStateList) {
        return colorStateList != null ? colorStateList : ColorStateList.valueOf(Color.TRANSPARENT);
    }

    /**
     * Returns true only when the set holds state_enabled and at least one of focused, pressed or
     * hovered; the position of each entry does not matter.
     */
    public static boolean isEnabledAndInteractive(int[] state) {
        boolean isEnabled = false;
        boolean isInteractive = false;
        for (int i : state) {
            if (i == android.R.attr.state_enabled) {
                isEnabled = true;
            } else if (i == android.R.attr.state_focused || i == android.R.attr.state_pressed || i == android.R.attr.state_hovered) {
                isInteractive = true;
            }
        }
        return isEnabled && isInteractive;
    }
}
