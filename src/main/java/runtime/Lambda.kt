/*
 * Serializable lambda base with fixed arity; toString delegates to Reflection.factory.
 */
package runtime

import java.io.Serializable

public abstract class Lambda<out R>(override val arity: Int) : FunctionBase<R>, Serializable {
    override fun toString(): String = Reflection.factory.renderLambdaToString(this)
}
