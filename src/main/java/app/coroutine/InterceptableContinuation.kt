/*
 * Wraps this continuation with the interceptor found in its context and caches the result, so
 * repeated intercepted() calls return the same object. The context comes from the constructor or
 * from the completion, and reading it when both are null throws.
 */
package app.coroutine

import kotlin.coroutines.Continuation as SuspendContinuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext as ExecutionContext

/**
 * Base implementation for continuations with continuation interception.
 */
abstract class InterceptableContinuation(
    completion: SuspendContinuation<Any?>?,
    private val _context: ExecutionContext?
) : BaseContinuation(completion) {

    constructor(completion: SuspendContinuation<Any?>?) : this(completion, completion?.context)

    @Transient
    var interceptedCache: SuspendContinuation<Any?>? = null

    fun intercepted(): SuspendContinuation<Any?> =
        interceptedCache ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this).also { interceptedCache = it }

    override fun releaseIntercepted() {
        val cached = interceptedCache
        // Only a real wrapper is handed back to the interceptor, never this itself; the completed
        // marker then keeps later intercepted() calls from intercepting again.
        if (cached != null && cached !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(cached)
        }
        interceptedCache = CompletedContinuation.instance
    }

    override val context: ExecutionContext get() = _context!!
}
