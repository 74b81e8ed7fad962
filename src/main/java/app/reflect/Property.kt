/*
 * Callable that yields a value, adding const and lateinit flags and an accessor type.
 */
package app.reflect

import kotlin.reflect.KAnnotatedElement

interface Property<out V> : Callable<V> {
    val isConst: Boolean

    val isLateinit: Boolean
    interface Accessor<out V> : Callable<V>, KAnnotatedElement {
    }
}
