package app.startup;

import android.content.Context;

/** Work started with a context; DispatchRunnable runs it for any type outside 0-9. */
public interface ContextStarter {
    void start(Context context);
}
