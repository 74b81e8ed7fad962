package app.reflect

/**
 * Exposes a member's signature and modifiers, with positional and map-based invocation.
 */
interface Callable<out R> : DataBusMessage {
    val isSuspend: Boolean

    fun call(vararg p0: Any?): R

    fun callBy(p0: Map<Any?, Any?>): R

    val parameters: List<Any?>

    val returnType: ConnectActionListener

    val typeParameters: List<Any?>

    val visibility: Visibility?

    val isAbstract: Boolean

    val isFinal: Boolean

    val isOpen: Boolean
}
