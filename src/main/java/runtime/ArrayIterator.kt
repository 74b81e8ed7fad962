/*
 * Walks an array front to back with one index. Reading past the end restores the index and throws
 * NoSuchElementException instead.
 */
package runtime

import kotlin.jvm.internal.markers.KMappedMarker

/** An [Iterator] over a Java Array. */
class ArrayIterator<out T>(private val array: Array<out T>) : Iterator<T>, KMappedMarker {

    private var index = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        return try {
            array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
