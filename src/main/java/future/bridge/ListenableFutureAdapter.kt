/*
 * Exposes a coroutine Job as a Guava ListenableFuture. Every future method delegates to an
 * internal SettableFuture, and FutureCompletionListener settles that future from the job's
 * outcome. Nothing here sets a value, so a successful result must be put into future before the
 * job completes.
 */
package future.bridge

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job

import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ListenableFutureAdapter<R>(
    val deferred: Job
) : ListenableFuture<R> {
    val future: SettableFuture<R> = SettableFuture.create()

    /**
     * Registered at construction: the job's completion settles the future.
     */
    init {
        deferred.invokeOnCompletion(FutureCompletionListener(this))
    }

    override fun isCancelled(): Boolean {
        return future.isCancelled
    }

    override fun addListener(runnable: Runnable, executor: Executor) {
        future.addListener(runnable, executor)
    }

    /**
     * Cancels only the future; the job is not cancelled here.
     */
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
