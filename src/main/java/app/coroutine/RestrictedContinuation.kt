/*
 * Pins a continuation's context to the empty context, so no interceptor or other context element
 * can take part in its suspension.
 */
package app.coroutine

import kotlin.coroutines.Continuation as SuspendContinuation
import kotlin.coroutines.CoroutineContext as ExecutionContext
import kotlin.coroutines.EmptyCoroutineContext as EmptyExecutionContext

/**
 * Base implementation for continuations with restricted suspension.
 */
abstract class RestrictedContinuation(
    completion: SuspendContinuation<Any?>?
) : BaseContinuation(completion) {
    init {
        // require throws IllegalArgumentException here, so a completion carrying any context
        // element is refused at construction.
        require(completion == null || completion.context === EmptyExecutionContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    override val context: ExecutionContext get() = EmptyExecutionContext
}
