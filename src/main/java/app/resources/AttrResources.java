package app.resources;

/**
 * Theme attribute ids the screens read: the action bar style of AppCompat and the popup background
 * of the vendor UI theme (declared by this app; a theme that leaves it unset falls back to the
 * bundled drawable).
 */
public final class AttrResources {
    private AttrResources() {}

    public static final int actionBarStyle = androidx.appcompat.R.attr.actionBarStyle;
    public static final int couiPopupWindowBackground = com.oplus.onet.R.attr.couiPopupWindowBackground;
}
