/*
 * Adds a suppressed exception to a throwable through reflection, so the call does nothing when the
 * runtime's Throwable has no addSuppressed. The method is looked up once, when
 * AddSuppressedMethodHolder is first used, and kept in a field.
 */
package app.throwables

import kotlin.random.Random as RandomBase
import app.random.ThreadLocalRandom
import java.lang.reflect.Method

open class ThrowableSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // This is a null-safe call: if no method was found, the exception is dropped silently.
        AddSuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createReporter(): RandomBase = ThreadLocalRandom()

    object AddSuppressedMethodHolder {
        /**
         * Throwable.addSuppressed method if available, otherwise null:
         * ```
         * addSuppressed(@NonNull Throwable throwable)
         * ```
         */
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods
                    .find { it.name == "addSuppressed" && it.parameterTypes.let {
                        it.size == 1 && it.first() == Throwable::class.java
                    } }
            // getSuppressed is looked up, but the result is not used
            throwableMethods.find { it.name == "getSuppressed" }
        }
    }

}
