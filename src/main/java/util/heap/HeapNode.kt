/*
 * Lets MinHeap record each item's array slot and owning heap.
 */
package util.heap

interface HeapNode {
    fun setIndex(index: Int)
    fun setHeap(heap: MinHeap<*>?)
    fun getIndex(): Int
    fun getHeap(): MinHeap<*>?
}
