/*
 * A job completion handler that copies a cancelled or failed coroutine into the adapter's future,
 * unwrapping one level of cause; on normal completion it requires the future to be done already,
 * or it throws IllegalArgumentException.
 */
package future.bridge

import java.util.concurrent.CancellationException

class FutureCompletionListener<R>(
    private val adapter: ListenableFutureAdapter<R>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cause?.let {
            if (it is CancellationException) {
                adapter.future.cancel(true)
            } else {
                adapter.future.setException(it.cause ?: it)
            }

        } ?: let {
            require(adapter.future.isDone)
        }
    }

}
