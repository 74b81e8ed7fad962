package app.codec;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The process's application context, for code that has no Context at hand. It is taken from the
 * running application the first time it is asked for.
 */
public final class AppContext {
    private static volatile Context context;

    public static void init() {
        if (context == null) {
            context = ActivityThread.currentApplication();
        }
    }

    public static Context getContext() {
        if (context == null) {
            init();
        }
        return context;
    }
}
