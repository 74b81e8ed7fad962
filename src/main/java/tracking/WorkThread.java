/*
 * Creates and starts one shared HandlerThread on the first post, under the class lock. Every task
 * then goes to a Handler that is made once on that thread's looper.
 */
package tracking;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.track.ErrorMessage;
import util.ByteArrayUtils;

/**
 * The single OplusTrack worker thread; post runs a task on it, in order.
 */
public final class WorkThread extends HandlerThread {
    private static WorkThread instance;
    private Handler handler;

    private WorkThread() {
        super("OplusTrack-thread");
    }

    @Override
    protected void onLooperPrepared() {
        if (getLooper() == null) {
            ByteArrayUtils.logError("WorkThread", ErrorMessage.LOOPER_NULL);
        }
    }

    private synchronized Handler handler() {
        if (handler == null) {
            // getLooper waits for a started thread's looper; if the thread still has none, tasks
            // go to the main looper instead.
            Looper looper = getLooper();
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable task) {
        WorkThread thread;
        synchronized (WorkThread.class) {
            if (instance == null) {
                instance = new WorkThread();
                instance.start();
            }
            thread = instance;
        }
        // handler() is called outside the class lock and guards itself by locking on the instance.
        thread.handler().post(task);
    }
}
