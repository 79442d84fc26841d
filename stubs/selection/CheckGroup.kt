// Stand-in for Material's library-restricted CheckableGroup internals (checkables, checkedIds, checkInternal) and ChipGroup's private checkableGroup, which ChipGroup's hierarchy listener merged into app.tint.ChipGroupListener (mode 1) reaches; a view on the real group by reflection.
package selection

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.internal.CheckableGroup
import com.google.android.material.internal.MaterialCheckable

class CheckGroup(@JvmField val group: CheckableGroup<Chip>) {
    @JvmField val checkables: Any = field("checkables")
    @JvmField val checkedIds: Any = field("checkedIds")

    private fun field(name: String): Any = CheckableGroup::class.java.getDeclaredField(name).apply { isAccessible = true }.get(group)!!

    fun check(chip: Chip): Boolean = CheckableGroup::class.java.getDeclaredMethod("checkInternal", MaterialCheckable::class.java)
        .apply { isAccessible = true }.invoke(group, chip) as Boolean

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun of(chipGroup: ChipGroup): CheckGroup = CheckGroup(
            ChipGroup::class.java.getDeclaredField("checkableGroup").apply { isAccessible = true }.get(chipGroup) as CheckableGroup<Chip>
        )
    }
}
