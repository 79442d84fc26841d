// Stand-in for Material's package-private CheckableGroup$1, the chip check listener that ChipGroup's hierarchy listener (merged into app.tint.ChipGroupListener, mode 1) installs: each change goes to a real one made by reflection.
package loader

import com.google.android.material.chip.Chip
import com.google.android.material.internal.CheckableGroup
import com.google.android.material.internal.MaterialCheckable
import selection.CheckGroup

class Completer(group: CheckGroup) : MaterialCheckable.OnCheckedChangeListener<Chip> {
    @Suppress("UNCHECKED_CAST")
    private val real = Class.forName("com.google.android.material.internal.CheckableGroup\$1")
        .getDeclaredConstructor(CheckableGroup::class.java).apply { isAccessible = true }
        .newInstance(group.group) as MaterialCheckable.OnCheckedChangeListener<Chip>

    override fun onCheckedChanged(checkable: Chip, isChecked: Boolean) = real.onCheckedChanged(checkable, isChecked)
}
