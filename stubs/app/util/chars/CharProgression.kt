// Stand-in for kotlin.ranges.CharProgression with step 1 (its constructor is internal to the Kotlin stdlib), the base of app.util.chars.CharRange.
package app.util.chars

open class CharProgression(val first: Char, val last: Char) : Iterable<Char> {
    override fun iterator(): CharIterator = (first..last).iterator()
}
