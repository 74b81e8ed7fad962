package app.codec;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The process's application context, for code that has no Context at hand: the running
 * application, or the last one seen when none is running.
 */
public final class AppContext {
    private static volatile Context context;

    public static void init() {
        if (context == null) {
            context = ActivityThread.currentApplication();
        }
    }

    public static Context getContext() {
        Context current = ActivityThread.currentApplication();
        if (current != null) {
            context = current;
        }
        return context;
    }
}
