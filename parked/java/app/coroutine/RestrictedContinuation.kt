package app.coroutine

import app.continuation.EmptyExecutionContext
import app.continuation.ExecutionContext
import app.continuation.SuspendContinuation

/**
 * Base implementation for continuations with restricted suspension.
 */
abstract class RestrictedContinuation(
    completion: SuspendContinuation<Any?>?
) : BaseContinuation(completion) {
    init {
        // Anything other than the exact empty context fails here with IllegalArgumentException.
        require(completion == null || completion.context === EmptyExecutionContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    override val context: ExecutionContext get() = EmptyExecutionContext
}
