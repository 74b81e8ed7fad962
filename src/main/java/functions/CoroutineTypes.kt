package functions

import kotlinx.coroutines.CoroutineScope

/** The body of a launched coroutine. */
typealias CoroutineBlock = suspend CoroutineScope.() -> Unit

/** Called with the cause when a value is cancelled. */
typealias Handler2 = (Throwable) -> Unit
