package at.solmerel.cydevex.lite.D

import app.cydevex.mode.AccessLevel
import app.cydevex.mode.TagAction
import app.cydevex.mode.TagMeta
import app.handlers.ItemSortComparator
import org.junit.Assert.assertEquals
import org.junit.Test

class TagSortTest {
    private fun tag(uid: String, name: String?, at: Long) =
        TagMeta(uid, name, null, at, AccessLevel.WRITABLE, TagAction.TOGGLE, true)

    @Test
    fun pairedTagsSortByAgeAndByNameAToZ() {
        val tags = listOf(tag("01", "beta", 20), tag("02", null, 30), tag("03", "Alpha", 10))
        assertEquals(listOf("03", "01", "02"), tags.sortedWith(ItemSortComparator(0)).map { it.uid })
        assertEquals(listOf("02", "01", "03"), tags.sortedWith(ItemSortComparator(1)).map { it.uid })
        assertEquals(listOf("02", "03", "01"), tags.sortedWith(ItemSortComparator(2)).map { it.uid })
    }
}
