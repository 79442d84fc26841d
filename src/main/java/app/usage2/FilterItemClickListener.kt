/*
 * Writes the first half of the tapped dropdown pair into a shared ObjectRef, which the code
 * holding the ref reads later. Mode 3 casts that value to AppScope and keeps the old value when
 * nothing fits.
 */
package app.usage2

class FilterItemClickListener(private val target: kotlin.jvm.internal.Ref.ObjectRef<Any?>, private val items: List<Pair<Any?, Any?>>, private val mode: Int) : android.widget.AdapterView.OnItemClickListener {
    override fun onItemClick(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
        when (mode) {
            3 -> {
                // A position out of range or a null first half leaves target holding its current
                // value.
                val selectedFirst = items.getOrNull(position)?.first
                target.element = selectedFirst as app.usage2.AppScope? ?: target.element as app.usage2.AppScope?
            }
            else -> {
                // In other modes, an out-of-range position uses the pair returned by
                // items.first().
                val selectedPair = if (position in items.indices) {
                    items[position]
                } else {
                    // With an empty list, first() throws NoSuchElementException.
                    items.first()
                }
                target.element = selectedPair.first
            }
        }
    }
}
