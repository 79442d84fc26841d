// Stand-ins for library internals that DispatchTask id 5 (merged in by R8) reaches and that no
// served library makes public: a builder of keyed values and its holder.
package dialog

class DialogKey

object DialogDefaults {
    @JvmField val KEY = DialogKey()
}

class DialogBuilder {
    private val values = HashMap<Int, Any?>()

    fun reset(flags: Int) = values.clear()
    fun put(id: Int, value: Any?) { values[id] = value }
}

class DialogHolder(@JvmField val builder: DialogBuilder, private val onShow: (DialogKey) -> Unit) {
    fun show(key: DialogKey) = onShow(key)
}
