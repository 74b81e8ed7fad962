package app.util2

import java.util.concurrent.atomic.AtomicReference

/**
 * A sequence over one iterator: every iteration gets that same iterator.
 */
class IteratorSequence<T>(private val iterator: Iterator<T>) : Sequence<T> {
    override fun iterator(): Iterator<T> = iterator
}

/**
 * Lets the wrapped sequence be iterated only once; a second iterator() throws.
 */
class ConstrainedSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        val sequence = sequenceRef.getAndSet(null) ?: throw IllegalStateException("This sequence can be consumed only once.")
        return sequence.iterator()
    }
}
