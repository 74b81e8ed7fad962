/*
 * Delegates thread creation to the wrapped factory, then renames each thread by formatting
 * nameFormat with the shared counter's next value.
 */
package app.thread;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/** Names each thread of the wrapped factory from a format and a running count. */
public final class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory factory;
    private final String nameFormat;
    private final AtomicLong count;

    public NamedThreadFactory(ThreadFactory factory, String nameFormat, AtomicLong count) {
        this.factory = factory;
        this.nameFormat = nameFormat;
        this.count = count;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = factory.newThread(runnable);
        // getAndIncrement gives each thread a distinct number, so "worker-%d" counting from 0
        // yields worker-0, then worker-1. Locale.ROOT keeps the digits unlocalised.
        thread.setName(String.format(Locale.ROOT, nameFormat, count.getAndIncrement()));
        return thread;
    }
}
