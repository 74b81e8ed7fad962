package app.resources;

/**
 * Styleable ids the screens read: AppCompat's ActionBar attribute set and its up-navigation glyph.
 */
public final class StyleableResources {
    private StyleableResources() {}

    public static final int[] ActionBar = androidx.appcompat.R.styleable.ActionBar;
    public static final int ActionBar_homeAsUpIndicator = androidx.appcompat.R.styleable.ActionBar_homeAsUpIndicator;
}
