/*
 * Numbers each new thread from one shared atomic counter.
 */
package com.oplus.epona;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of AsyncCallDispatcher's pool "Prinodor-Dispatcher-1", "-2", ...
 */
public final class DispatcherThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet starts at 1 and never repeats a number, even when threads are created
        // concurrently.
        return new Thread(runnable, "Prinodor-Dispatcher-" + count.incrementAndGet());
    }
}
