@file:OptIn(InternalCoroutinesApi::class, DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)

package coroutines

import android.os.Build
import functions.CoroutineBlock
import functions.Handler2
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

/** A launched coroutine: its failure goes to the context's exception handler. */
open class ActiveCoroutine(parentContext: CoroutineContext, active: Boolean) :
    AbstractCoroutine<Unit>(parentContext, true, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}

/** A coroutine started lazily: it holds its block until start() or join(). */
class LazyCoroutine(parentContext: CoroutineContext, block: CoroutineBlock) : ActiveCoroutine(parentContext, false) {
    private val continuation: Continuation<Unit> = block.createCoroutine(this, this)

    override fun onStart() {
        continuation.resume(Unit)
    }
}

/** Folds a context to true when it holds an element that is copied for each child. */
object ContextFolder : (Boolean, CoroutineContext.Element) -> Boolean {
    override fun invoke(result: Boolean, element: CoroutineContext.Element): Boolean =
        result || element is CopyableThreadContextElement<*>
}

/** Folds the parent's context: copyable elements are copied, or merged with the new context's element of the same key, which leaves [leftover]. */
class ContextRemover(private val leftover: Ref.ObjectRef<CoroutineContext>, private val isNewCoroutine: Boolean) :
    (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {
    override fun invoke(result: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
        if (element !is CopyableThreadContextElement<*>) return result + element
        val newElement = leftover.element[element.key] ?: return result + if (isNewCoroutine) element.copyForChild() else element
        leftover.element = leftover.element.minusKey(element.key)
        @Suppress("UNCHECKED_CAST")
        return result + (element as CopyableThreadContextElement<Any?>).mergeForChild(newElement)
    }
}

/** Folds a context, copying each copyable element for the child. */
object ContextCopier : (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {
    override fun invoke(result: CoroutineContext, element: CoroutineContext.Element): CoroutineContext =
        result + if (element is CopyableThreadContextElement<*>) element.copyForChild() else element
}

object CoroutineDefaults {
    @JvmField
    val DefaultDispatcher: CoroutineContext = Dispatchers.Default
}

object PlatformUtils {
    @JvmStatic
    fun sdkVersion(): Int = Build.VERSION.SDK_INT

    /** The undispatched completion whose thread context must be restored later; no coroutine of this app starts undispatched, so there is none. */
    @JvmStatic
    fun updatePerThread(continuation: Continuation<*>, context: CoroutineContext, oldValue: Any?): ThreadContextState? = null
}

/** A task's result state: the raw state and how to read a failure or a value out of it. */
interface ResultState {
    fun state(): Any?
    fun exceptionOf(state: Any?): Throwable?
    fun valueOf(state: Any?): Any?
}

/** The thread context saved for a coroutine resumed on another thread. */
open class ThreadContextState(@JvmField val context: CoroutineContext, @JvmField val oldValue: Any?)

/** A failed result. */
open class TopologyBase(@JvmField val cause: Throwable)

/** A value together with the handler to call if it is cancelled before delivery. */
class TransformedResult(@JvmField val result: Any?, @JvmField val onCancellation: Handler2)
