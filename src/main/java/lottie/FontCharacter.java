/*
 * Immutable glyph record holding a character's shape groups, size, font family and style. Its hash
 * combines only the character, style and family, and the static helper computes that same value
 * from loose parts.
 */
package lottie;

import model.ShapeGroup;

import java.util.List;

public final class FontCharacter {
    public final char character;
    public final String fontFamily;
    public final List<ShapeGroup> shapes;
    public final double size;
    public final String style;

    public FontCharacter(List shapes, char character, double size, String fontFamily, String style) {
        super();
        this.shapes = shapes;
        this.character = character;
        this.size = size;
        this.fontFamily = fontFamily;
        this.style = style;
    }

    public static int computeHash(char ch, String style, String fontFamily) {
        // Adding 0 widens the char to int. For 'A' (65) the result is (65*31 +
        // style.hashCode())*31 + fontFamily.hashCode(). A null style or family throws
        // NullPointerException.
        return ((ch + 0) * 31 + style.hashCode()) * 31 + fontFamily.hashCode();
    }

    @Override
    public final int hashCode() {
        return computeHash(this.character, this.style, this.fontFamily);
    }
}
