/*
 * Mirrors a reflective callable: invocation with positional or named arguments, plus metadata on
 * parameters, return type, visibility and modality.
 */
package app.reflect

import kotlin.reflect.KAnnotatedElement
import kotlin.reflect.KType

interface Callable<out R> : KAnnotatedElement {
    val isSuspend: Boolean

    fun call(vararg p0: Any?): R

    fun callBy(p0: Map<Any?, Any?>): R

    val parameters: List<Any?>

    val returnType: KType

    val typeParameters: List<Any?>

    val visibility: Visibility?

    val isAbstract: Boolean

    val isFinal: Boolean

    val isOpen: Boolean
}
