package wrapper;

/**
 * Holds the class name AbsListViewNative falls back to when the vendor inner wrapper
 * com.oplus.inner.widget.AbsListViewWrapper cannot be loaded; that class is looked up by this name
 * for a static setTouchMode(AbsListView, int).
 * The vendor's real fallback name is not known here: this one follows the pattern visible in this
 * tree (the inner wrappers' com.oplus.inner.widget package and this holder's own name,
 * ListViewWrapper). When no such class exists, AbsListViewNative only logs and leaves the view as is.
 */
public final class ListViewWrapperNames {
    private static final ListViewWrapperNames INSTANCE = new ListViewWrapperNames();

    private final String wrapperClassName = "com.oplus.inner.widget.ListViewWrapper";

    private ListViewWrapperNames() {
    }

    public static ListViewWrapperNames getInstance() {
        return INSTANCE;
    }

    public String getWrapperClassName() {
        return wrapperClassName;
    }
}
