package util.sets


/**
 * Returns the elements of this set that are not contained in [elements], keeping their order.
 */
fun <T> Set<T>.minus(elements: Iterable<T>):
        Set<T> {
    val other: Iterable<T> = elements
    val collection: Collection<T> =
        if (other is Collection<T>) other else other.toList()
    // An empty argument still returns a new copy, never this set itself.
    if (collection.isEmpty()) return this.toSet()
    // Both branches build a LinkedHashSet, so the receiver's order is kept.
    if (collection is Set<T>) {
        var destination: MutableSet<T> = LinkedHashSet()
        for (element in this) {
            if (!collection.contains(element)) destination.add(element)
        }
        return destination
    } else {
        var result: MutableSet<T> = LinkedHashSet(this)
        result.removeAll(collection)
        return result
    }
}
