package app.codec;

import app.util.WorkExecutor;

/** Runs short background jobs on the app's worker pool. */
public final class BackgroundExecutor {
    public static void execute(Runnable task) {
        WorkExecutor.submit(task, task.getClass().getSimpleName());
    }
}
