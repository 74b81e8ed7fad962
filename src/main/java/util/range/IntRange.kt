/*
 * Inclusive integer range with step 1. All empty ranges are equal to each other and hash to -1;
 * non-empty ranges compare by first and last.
 */
package util.range

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

  override fun equals(other: Any?): Boolean =
    other is IntRange && (isEmpty() && other.isEmpty() ||
            first == other.first && last == other.last)


  override fun hashCode(): Int =
    if (isEmpty()) -1 else 31 * first + last

  fun contains(value: Int): Boolean = first <= value && value <= last

  override fun isEmpty(): Boolean = first > last

  override fun toString(): String = "$first..$last"

  companion object {
    /**
     * 1..0 is empty because first exceeds last.
     */
    val EMPTY: IntRange = IntRange(1, 0)
  }
}
