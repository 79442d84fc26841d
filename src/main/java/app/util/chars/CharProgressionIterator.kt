/*
 * Iterates chars from start by step toward end, tracking char codes as Ints. hasRemaining is
 * cleared when the current code equals end's code, so returning end finishes the iteration.
 */
package app.util.chars

class CharProgressionIterator(start: Char, end: Char, step: Int) : Iterator<Char> {
  private val step = step

  private val end = end

  private var hasRemaining = if (step > 0) start <= end else start >= end

  private var next = if (hasRemaining) start.code else end.code

  override fun hasNext(): Boolean = hasRemaining

  override fun next(): Char {
    val value = next
    if (value == end.code) {
      if (!hasRemaining) throw NoSuchElementException()
      hasRemaining = false
    } else {
      next += step
    }
    return value.toChar()
  }
}
