/*
 * Holds a coroutine context and two parallel arrays of the given size, values and context-element
 * slots, with a fill count.
 */
package util.heap

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

class FixedSlots(val context: CoroutineContext, size: Int) {
    /**
     * 位置->值
     */
    val values: Array<Any?>

    val slots: Array<ThreadContextElement<Any?>?>
    var count = 0

    init {
        values = arrayOfNulls(size)
        slots = arrayOfNulls(size)
    }
}
