package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Base of the compiled continuations: resuming runs invokeSuspend and hands its outcome to the
 * completion, walking up a chain of these in a loop instead of recursing, until a step suspends or
 * the completion is some other continuation.
 */
abstract class BaseContinuation(val completion: Continuation<Any?>?) : Continuation<Any?> {
    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param = result
        while (true) {
            // A continuation without a completion cannot be resumed.
            val completion = current.completion!!
            val outcome: Result<Any?> = try {
                val value = current.invokeSuspend(param)
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
            current.releaseIntercepted()
            if (completion is BaseContinuation) {
                current = completion
                param = outcome
            } else {
                completion.resumeWith(outcome)
                return
            }
        }
    }

    protected abstract fun invokeSuspend(result: Result<Any?>): Any?

    protected open fun releaseIntercepted() {
    }

    override fun toString(): String = "Continuation at ${javaClass.name}"
}
