/*
 * Function type that also reports its fixed parameter count, arity.
 */
package runtime

interface FunctionBase<out R> : Function<R> {
    val arity: Int
}
