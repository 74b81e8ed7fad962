package model;

import java.util.List;

/**
 * A named group of shape items (the shapes of one font glyph, for example); hidden groups are not
 * drawn.
 */
public final class ShapeGroup {
    public final String name;
    public final List<Object> items;
    public final boolean hidden;

    public ShapeGroup(String name, List<Object> items, boolean hidden) {
        this.name = name;
        this.items = items;
        this.hidden = hidden;
    }
}
