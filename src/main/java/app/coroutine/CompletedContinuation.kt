package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Stands in for the intercepted continuation once a continuation has completed; using it throws.
 */
class CompletedContinuation private constructor() : Continuation<Any?> {
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"

    companion object {
        @JvmField
        val instance = CompletedContinuation()
    }
}
