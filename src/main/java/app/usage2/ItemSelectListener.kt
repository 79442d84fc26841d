/*
 * Dropdown click handler with two modes, picked by the secondary constructor used. Mode 0 stores
 * the picked item, or falls back to the activity's historyFilter when the position is out of
 * range. Mode 1 expects Triple items: it writes the first component into target and the second
 * into the payload ref.
 */
package app.usage2

import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity

internal class ItemSelectListener private constructor(
    private val mode: Int,
    private val items: List<Any?>,
    private val target: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val payload: Any?,
) : android.widget.AdapterView.OnItemClickListener {

    // Writes the first and second component of the picked item into two refs.
    constructor(items: List<Any?>, target: kotlin.jvm.internal.Ref.ObjectRef<Any?>, payload: kotlin.jvm.internal.Ref.ObjectRef<Any?>) : this(1, items, target, payload)

    // Writes the picked item, or the activity's current filter when out of range.
    constructor(target: kotlin.jvm.internal.Ref.ObjectRef<Any?>, items: List<Any?>, activity: ActivityHistoryActivity) : this(0, items, target, activity)

    override fun onItemClick(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                // HistoryClickListener passes enum entries in dropdown order, so the position maps
                // directly to the chosen HistoryFilter.
                target.element = if (position in items.indices) {
                    items[position]
                } else {
                    (payload as ActivityHistoryActivity).historyFilter
                }
            }
            else -> {
                // An out-of-range position yields null and leaves both refs unchanged; a
                // non-Triple item makes this cast throw ClassCastException.
                val selectedItem = items.getOrNull(position) as Triple<*, *, *>?
                if (selectedItem != null) {
                    target.element = selectedItem.first
                    @Suppress("UNCHECKED_CAST")
                    (payload as kotlin.jvm.internal.Ref.ObjectRef<Any?>).element = selectedItem.second
                }
            }
        }
    }
}
