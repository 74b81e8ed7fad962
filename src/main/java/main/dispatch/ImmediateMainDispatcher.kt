/*
 * A coroutine exception handler element, registered under the CoroutineExceptionHandler key, whose
 * handleException takes no action on the exceptions it receives.
 */
package main.dispatch

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ImmediateMainDispatcher : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    @Volatile
    private var _preHandler: Any = this

    override fun handleException(context: CoroutineContext, exception: Throwable) {

    }
}
