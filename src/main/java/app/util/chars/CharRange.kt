/*
 * Inclusive char range built on CharProgression. Its equals treats all empty ranges, where first
 * exceeds last, as equal, and hashCode gives them all -1 to match. EMPTY is one such range.
 */
package app.util.chars

class CharRange(
  start: Char,
  endInclusive: Char,
) : CharProgression(start, endInclusive) {
  override fun equals(other: Any?): Boolean = other is CharRange && (first > last && other.first > other.last ||
    first == other.first && last == other.last)

  override fun hashCode(): Int = if (first > last) -1 else 31 * first.code + last.code

  override fun toString(): String = "$first..$last"

  companion object {
    val EMPTY = CharRange(1.toChar(), 0.toChar())
  }
}
