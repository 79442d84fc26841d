/*
 * Holds keyed extras in a map, and compares, hashes and prints instances only by that map's
 * contents, so instances with equal entries are equal.
 */
package viewmodel

abstract class CreationExtras internal constructor() {
    internal val extras = mutableMapOf<Any?, Any?>()

    object Empty : CreationExtras()

    final override fun equals(other: Any?): Boolean {
        if (other !is CreationExtras) return false
        return extras == other.extras
    }

    final override fun hashCode(): Int = extras.hashCode()

    final override fun toString(): String = "CreationExtras(extras=$extras)"
}
