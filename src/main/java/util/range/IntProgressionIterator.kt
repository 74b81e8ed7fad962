/*
 * Steps from first toward last by step and yields last exactly once. When step points away from
 * last, next starts at finalElement with hasNext false, so the first nextInt throws.
 */
package util.range

internal class IntProgressionIterator(first: Int, last: Int, private val step: Int) :
  IntIterator() {

  private val finalElement: Int = last

  private var hasNext: Boolean = if (step > 0) first <= last else first >= last

  private var next: Int = if (hasNext) first else finalElement

  override fun hasNext(): Boolean = hasNext

  override fun nextInt(): Int {
    val value: Int = next

    if (value == finalElement) {
      if (!hasNext) throw NoSuchElementException()
      hasNext = false
    } else {
      next += step
    }

    return value
  }
}
