package future.bridge

import e8.r0_2
import e8.w0_2

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ListenableFutureAdapter<R>(
    val deferred: r0_2
) : n3.a_2<R> {
    val future: r1.c_2<R> = r1.c_2()

    /**
     * Registered at construction. The cast throws ClassCastException for any deferred that is not
     * a w0_2.
     */
    init {
        (deferred as w0_2).G(FutureCompletionListener(this))
    }

    override fun isCancelled(): Boolean {
        return future.b is r1.a_2.b_2
    }

    /**
     * This call and the ones below delegate straight to future.
     */
    override fun a(runnable: Runnable, executor: Executor) {
        future.a(runnable, executor)
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        return future.cancel(mayInterruptIfRunning)
    }

    override fun get(): R {
        return future.get()
    }

    @Throws(InterruptedException::class, TimeoutException::class)
    override fun get(timeout: Long, unit: TimeUnit): R {
        return future.get(timeout, unit)
    }

    override fun isDone(): Boolean {
        return future.isDone
    }
}
