/*
 * Runs background work on two shared executors that a holder creates once: an unbounded pool for
 * immediate tasks and a single-thread scheduler for delayed tasks. submit and submitDelayed wrap
 * each task so that its start, failure and completion are logged with its name and a start stamp.
 * A submission the executor refuses is logged instead of being thrown to the caller, so the task
 * is dropped silently.
 */
package app.util;

import android.os.SystemClock;

import app.debug.AppUtils;

import app.thread.NamedThreadFactory;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class WorkExecutor {

    
    /**
     * Sets the pool's core size to twice this count; for example, 4 processors give 8 core
     * threads.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    
    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    /**
     * A SynchronousQueue holds no tasks, so each submission goes straight to an idle thread, or to
     * a new thread when none is idle, up to Integer.MAX_VALUE threads.
     */
    public static final SynchronousQueue workQueue = new SynchronousQueue<>();

    /**
     * Pool thread pool
     */
    public ThreadPoolExecutor pool;

    /**
     * Delay Pool
     */
    public ScheduledThreadPoolExecutor delayPool;

    public WorkExecutor() {
        // the formatted names are discarded; the calls only check that the name formats are valid
        String.format(Locale.ROOT, "ONetService-pool-%d", 0);
        ThreadFactory poolFactory = Executors.defaultThreadFactory();
        // Core threads stay alive, and threads above the core size end after 20 seconds idle.
        this.pool = new ThreadPoolExecutor(2 * CPU_COUNT, Integer.MAX_VALUE,
                20, KEEP_ALIVE_UNIT, workQueue, new NamedThreadFactory(poolFactory, "ONetService-pool-%d", new AtomicLong(0)));
        String.format(Locale.ROOT, "ONetService-delay-pool-%d", 0);
        ThreadFactory delayFactory = Executors.defaultThreadFactory();
        // With one core thread, delayed tasks run one at a time in the order they become due.
        this.delayPool = new ScheduledThreadPoolExecutor(1,
                new NamedThreadFactory(delayFactory, "ONetService-delay-pool-%d", new AtomicLong(0)));
    }

    public static final class Holder {
        /**
         * Both executors are created when Holder is first loaded, which happens on the first
         * submit or submitDelayed call.
         */
        public static WorkExecutor instance = new WorkExecutor();
    }

    
    public static void submit(Runnable task, String name) {
        AppUtils.logInfo("WorkThread", "TRACK_Submit task: " + name);
        try {
            Holder.instance.pool.submit(new Runnable() {
                @Override
                public final void run() {
                    // This is the thread's CPU time in milliseconds, not wall-clock time, so it
                    // only tags the log lines of one run.
                    long startTime = SystemClock.currentThreadTimeMillis();
                    AppUtils.logInfo("WorkThread", "TRACK_Executing task: " + name + "[" + startTime + "]");
                    // An exception from task is logged here and then held in the Future that submit
                    // returns, and the "executed" line is then not logged.
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        AppUtils.logErrorThrowable("WorkThread", "TRACK_Task: " + name + "[" + startTime + "] failed.", e);
                        throw e;
                    }
                    AppUtils.logInfo("WorkThread", "TRACK_Task: " + name + "[" + startTime + "] executed.");
                }
            });
        } catch (RejectedExecutionException e) {
            AppUtils.logErrorThrowable("WorkThread", "TRACK_Submit runnable failed with RejectedExecutionException.", e);
        } catch (Exception e) {
            AppUtils.logErrorThrowable("WorkThread", "TRACK_Submit runnable failed.", e);
        }
    }

    /**
     * Submits a Runnable task, and will run automatically in delayTime
     *
     * @param task     the work code
     * @param name     task name
     * @param delayTime delay time in milliseconds
     */
    public static void submitDelayed(final Runnable task, final String name, int delayTime) {
        AppUtils.logInfo("WorkThread", "TRACK_Submit delayTask: " + name + " delay time=" + delayTime + " ms");
        try {
            Holder.instance.delayPool.schedule(new Runnable() {
                @Override
                public final void run() {
                    long startTime = SystemClock.currentThreadTimeMillis();
                    AppUtils.logInfo("WorkThread", "TRACK_ScheduledExecutor task: " + name + "[" + startTime + "]");
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        AppUtils.logErrorThrowable("WorkThread", "TRACK_ScheduledExecutor Task: " + name + "[" + startTime + "] failed.", e);
                        throw e;
                    }
                    AppUtils.logInfo("WorkThread", "TRACK_ScheduledExecutor Task: " + name + "[" + startTime + "] executed.");
                }
            }, delayTime, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            AppUtils.logErrorThrowable("WorkThread", "TRACK_Submit runnable failed with RejectedExecutionException.", e);
        } catch (Exception e) {
            AppUtils.logErrorThrowable("WorkThread", "TRACK_Submit runnable failed.", e);
        }
    }
}
