package dispatch

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ThreadContextElement

/** A scope over a given context. */
class ScopeContext(@JvmField val context: CoroutineContext) : CoroutineScope {
    override val coroutineContext: CoroutineContext get() = context
}

/** A continuation that is resumed through a dispatcher; countOrElement is what ThreadContextUtils needs for its context. */
class DispatchedContinuation<T>(@JvmField val dispatcher: CoroutineDispatcher, @JvmField val continuation: Continuation<T>) :
    Continuation<T> by continuation {
    @JvmField
    val countOrElement: Any? = ThreadContextUtils.threadContextElements(continuation.context)
}

object SystemProps {
    /** The JVM's system properties, read by the property helpers. */
    @JvmStatic
    val state: java.util.Properties get() = System.getProperties()
}

/** Installs and restores the ThreadContextElements of a context around a resume. */
object ThreadContextUtils {
    /** The state of a context that holds no ThreadContextElement. */
    @JvmField
    val UNDEFINED = Any()

    @JvmStatic
    fun threadContextElements(context: CoroutineContext): Any =
        context.fold(0) { count, element -> if (element is ThreadContextElement<*>) count + 1 else count }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
        val counted = countOrElement ?: threadContextElements(context)
        return when {
            counted == 0 -> UNDEFINED
            counted is Int -> context.fold(ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()) { states, element ->
                if (element is ThreadContextElement<*>) {
                    val typed = element as ThreadContextElement<Any?>
                    states.add(typed to typed.updateThreadContext(context))
                }
                states
            }
            else -> (counted as ThreadContextElement<Any?>).updateThreadContext(context)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        when {
            oldState === UNDEFINED -> return
            oldState is ArrayList<*> -> (oldState as ArrayList<Pair<ThreadContextElement<Any?>, Any?>>).asReversed()
                .forEach { (element, state) -> element.restoreThreadContext(context, state) }
            else -> context.fold(Unit) { _, element ->
                if (element is ThreadContextElement<*>) (element as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
            }
        }
    }
}
