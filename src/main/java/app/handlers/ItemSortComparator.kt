/*
 * Orders TagMeta items by pairing time or by name, as chosen by sortMode; both arguments must be
 * TagMeta, or the casts throw ClassCastException.
 */
package app.handlers

import app.cydevex.mode.TagMeta

class ItemSortComparator(val sortMode: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        return when (sortMode) {
            0 -> (a as TagMeta).pairedAtMillis.compareTo((b as TagMeta).pairedAtMillis)
            // Mode 1 swaps the operands, so the newest pairing sorts first.
            1 -> (b as TagMeta).pairedAtMillis.compareTo((a as TagMeta).pairedAtMillis)
            else -> {
                // Ascending by lower-cased name, missing names count as empty
                val nameA = (a as TagMeta).name?.lowercase() ?: ""
                val nameB = (b as TagMeta).name?.lowercase() ?: ""
                nameA.compareTo(nameB)
            }
        }
    }
}
