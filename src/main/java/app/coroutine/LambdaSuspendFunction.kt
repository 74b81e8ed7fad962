/*
 * Gives an interceptable continuation a fixed parameter count so a suspend lambda can act as a
 * function object.
 */
package app.coroutine

import kotlin.coroutines.Continuation as SuspendContinuation
import runtime.FunctionBase as FunctionWithArity
import runtime.Reflection as LambdaReflection

/**
 * Base for lambda functions with exact parameter count.
 */
abstract class LambdaSuspendFunction(
    override val arity: Int,
    completion: SuspendContinuation<Any?>?
) : InterceptableContinuation(completion), FunctionWithArity<Any?> {
    constructor(arity: Int) : this(arity, null)

    /**
     * Without a completion, the lambda is rendered through the reflection factory; otherwise the
     * base string is used.
     */
    override fun toString(): String =
        if (completion == null) LambdaReflection.factory.renderLambdaToString(this) else super.toString()
}
