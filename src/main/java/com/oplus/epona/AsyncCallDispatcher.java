/*
 * Queues asynchronous calls and runs them on a thread pool that starts threads on demand and drops
 * threads idle for 60 seconds. `finished` takes a call out of the running deque, puts it back in
 * the ready deque if it did not complete, then moves ready calls to running and submits them until
 * 64 are running or none wait. Both deques are changed only while holding the dispatcher's
 * monitor.
 */
package com.oplus.epona;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import core.RealCall;

public final class AsyncCallDispatcher {
    public ExecutorService executorService;
    public ArrayDeque<RealCall.AsyncCall> readyAsyncCalls;
    public ArrayDeque<RealCall.AsyncCall> runningAsyncCalls;

    public AsyncCallDispatcher() {
        synchronized (this) {
            if (this.executorService == null) {
                // The SynchronousQueue holds no tasks, so with zero core threads and no real
                // maximum each `execute` hands the call to an idle thread or starts a new one.
                this.executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), new DispatcherThreadFactory());
            }
            executorService = this.executorService;
        }
        this.executorService = executorService;
        readyAsyncCalls = new ArrayDeque<>();
        runningAsyncCalls = new ArrayDeque<>();
    }

    public final void finished(RealCall.AsyncCall call, boolean completed) {
        Iterator<RealCall.AsyncCall> it;
        synchronized (this) {
            runningAsyncCalls.remove(call);
            if (!completed) {
                // A call requeued here can be started again by the promotion step below in this
                // same call, e.g. with 10 running it drops to 9 and is resubmitted at once.
                readyAsyncCalls.add(call);
            }
        }
        // Promote waiting calls while fewer than 64 are running.
        synchronized (this) {
            if (runningAsyncCalls.size() >= 64 || readyAsyncCalls.isEmpty()) {
                return;
            }
            it = readyAsyncCalls.iterator();
            do {
                if (!it.hasNext()) {
                    return;
                }
                RealCall.AsyncCall next = it.next();
                runningAsyncCalls.add(next);
                executorService.execute(next);
                readyAsyncCalls.remove(next);
            } while (runningAsyncCalls.size() < 64);
        }
    }
}
