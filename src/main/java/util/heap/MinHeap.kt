/*
 * Array-backed binary min-heap whose items record their own slot and owner, so any item can be
 * removed by index. Children of slot i sit at 2i+1 and 2i+2, and its parent at (i-1)/2. swap keeps
 * each item's stored index matched to its slot.
 */
package util.heap

class MinHeap<T> where T : Any, T : HeapNode, T : Comparable<T> {
    var items: Array<T?>? = null

    @Volatile
    private var size: Int = 0

    fun add(item: T) {
        item.setHeap(this)
        // The array starts at four slots and doubles when full, e.g. adding a fifth item grows it
        // to eight.
        if (items == null) {
            @Suppress("UNCHECKED_CAST")
            items = arrayOfNulls<HeapNode>(4) as Array<T?>
        } else if (size >= items!!.size) {
            items = items!!.copyOf(size * 2)
        }
        val index = size++
        items!![index] = item
        item.setIndex(index)
        siftUp(index)
    }

    // Moves the last item into the freed slot and restores the heap order from there.
    fun removeAt(index: Int): T {
        val heapItems = items!!
        size--
        var currentIndex = index
        // Removing the last slot needs no reordering; otherwise the moved item goes up if it is
        // smaller than its parent, else down toward its smaller child.
        if (currentIndex < size) {
            swap(currentIndex, size)
            val parentIndex = (currentIndex - 1) / 2

            if (currentIndex > 0 && heapItems[currentIndex]!! < heapItems[parentIndex]!!) {
                swap(currentIndex, parentIndex)
                siftUp(parentIndex)
            } else {
                while (true) {
                    var leftIndex = currentIndex * 2 + 1
                    if (leftIndex >= size) {
                        break
                    }

                    if (leftIndex + 1 < size && heapItems[leftIndex + 1]!! < heapItems[leftIndex]!!) {
                        leftIndex++
                    }

                    if (heapItems[currentIndex]!! <= heapItems[leftIndex]!!) {
                        break
                    }

                    swap(currentIndex, leftIndex)
                    currentIndex = leftIndex
                }
            }
        }

        // The removed item now sits in the old last slot, which is cleared; the item is detached
        // with index -1.
        val removedItem = heapItems[size]!!
        removedItem.setHeap(null)
        removedItem.setIndex(-1)
        heapItems[size] = null
        return removedItem
    }

    fun poll(): T? = synchronized(this) {
        if (size > 0) removeAt(0) else null
    }

    /**
     * Vacated slots are set to null, so an empty heap returns null here.
     */
    fun peek(): T? = items?.get(0)

    fun isEmpty(): Boolean = size == 0

    fun siftUp(index: Int) {
        var currentIndex = index
        while (currentIndex > 0) {
            val parentIndex = (currentIndex - 1) / 2
            // Equal keys stop the climb, so ties keep their positions.
            if (items!![parentIndex]!! <= items!![currentIndex]!!) {
                break
            }

            swap(currentIndex, parentIndex)
            currentIndex = parentIndex
        }
    }

    fun swap(left: Int, right: Int) {
        val heapItems = items!!
        val rightItem = heapItems[right]!!
        val leftItem = heapItems[left]!!
        heapItems[left] = rightItem
        heapItems[right] = leftItem
        rightItem.setIndex(left)
        leftItem.setIndex(right)
    }
}
