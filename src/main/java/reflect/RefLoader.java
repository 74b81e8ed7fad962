package reflect;

import android.util.Log;

/**
 * Loads the framework class that a holder's reflective bindings refer to.
 */
public final class RefLoader {
    public static Class<?> load(Class<?> holder, String className) {
        try {
            return Class.forName(className, false, holder.getClassLoader());
        } catch (ClassNotFoundException e) {
            Log.e("RefLoader", holder.getSimpleName() + ": " + e);
            return null;
        }
    }
}
