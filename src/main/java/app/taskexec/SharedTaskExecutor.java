/*
 * Lazily creates one process-wide executor object that forwards main-thread checks and main-thread
 * posting to a DefaultTaskExecutor held in mDelegate. The static sMainThreadExecutor lets code
 * that only accepts a plain Executor run work on the main thread, and it resolves getInstance()
 * and the current delegate on every command.
 */
package app.taskexec;

import androidx.arch.core.executor.DefaultTaskExecutor;

import java.util.concurrent.Executor;

public final class SharedTaskExecutor extends androidx.activity.result.b_2 {
    /**
     * Looks up the singleton on each execute call rather than capturing it, so commands always go
     * to whatever mDelegate holds at that moment.
     */
    public static final Executor sMainThreadExecutor = new Executor() {
        @Override
        public final void execute(Runnable command) {
            SharedTaskExecutor.getInstance().mDelegate.postToMainThread(command);
        }
    };
    /**
     * Volatile so that the unlocked first check in getInstance() sees a fully constructed instance
     * published by another thread.
     */
    public static volatile SharedTaskExecutor sInstance;
    public DefaultTaskExecutor mDefaultDelegate;
    /**
     * Both fields start out as the same DefaultTaskExecutor, and every forwarding method reads
     * mDelegate.
     */
    public DefaultTaskExecutor mDelegate = mDefaultDelegate = new DefaultTaskExecutor();

    /**
     * Double-checked locking: once the instance is set, callers return without taking the lock,
     * and the second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static SharedTaskExecutor getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (SharedTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new SharedTaskExecutor();
            }
        }
        return sInstance;
    }

    public final boolean isMainThread() {
        return this.mDelegate.isMainThread();
    }

    public final void postToMainThread(Runnable runnable) {
        this.mDelegate.postToMainThread(runnable);
    }
}
