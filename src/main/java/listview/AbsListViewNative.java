/*
 * Calls a static setTouchMode(AbsListView, int) on a platform wrapper class through reflection,
 * passing 0. It first probes for the primary wrapper class and otherwise takes a class name from
 * ListViewWrapperNames. Any lookup or invocation failure is only logged, so the list view is left
 * unchanged.
 */
package listview;

import android.util.Log;
import android.widget.AbsListView;

import java.lang.reflect.Method;

import wrapper.ListViewWrapperNames;

public final class AbsListViewNative {
    public static void setTouchMode(AbsListView listView) {
        String wrapperName = "com.oplus.inner.widget.AbsListViewWrapper";
        boolean usePrimaryWrapper = false;
        try {
            // Only loading is attempted here; a missing class lands in the empty catch and leaves
            // usePrimaryWrapper false.
            Class.forName(wrapperName);
            usePrimaryWrapper = true;
        } catch (Exception ignored) {
        }

        // Falls back to the alternative wrapper class when the primary one is missing
        String targetClassName = usePrimaryWrapper
                ? wrapperName
                : ListViewWrapperNames.getInstance().getWrapperClassName();
        try {
            Class<?> clazz = Class.forName(targetClassName);
            Method method = clazz.getDeclaredMethod("setTouchMode", AbsListView.class, int.class);
            // The target argument is null because the method is static. The value 0 is passed as
            // is.
            method.invoke(null, listView, 0);
        } catch (Exception e) {
            // A missing class, a missing method or an exception thrown inside the call all end
            // here, and the caller sees no error.
            Log.d("AbsListViewNative", e.toString());
        }
    }
}
