/*
 * Turns an iterator into a sequence by wrapping it in IteratorSequence and then, unless it already
 * is one, in ConstrainedSequence.
 */
package app.util2

import kotlin.sequences.Sequence as ItemSequence

object SequenceUtils {
    fun <T> constrainOnce(newIterator: Iterator<T>): ItemSequence<T> {
        val sequence: ItemSequence<T> = IteratorSequence(newIterator)
        return if (sequence !is ConstrainedSequence<*>) {
            ConstrainedSequence(sequence)
        } else {
            sequence
        }
    }
}
