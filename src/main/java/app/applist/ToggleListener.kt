package app.applist

import com.google.android.material.button.MaterialButtonToggleGroup

/** A button group's check change, as (button id, checked). */
interface ToggleListener : MaterialButtonToggleGroup.OnButtonCheckedListener {
    fun onToggle(viewId: Int, checked: Boolean)

    override fun onButtonChecked(group: MaterialButtonToggleGroup?, checkedId: Int, isChecked: Boolean) =
        onToggle(checkedId, isChecked)
}
