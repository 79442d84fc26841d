package app.cydevex.mode

import prefs.PreferenceStore

/** Single-argument function whose operation on [value] is selected by [kind]. */
class DatabaseAction(@JvmField val value: String, @JvmField val kind: Int) : (Any?) -> Any? {

    /**
     * Kind 7 takes the else branch and writes value to preferences.
     */
    constructor(store: PreferenceStore, value: String) : this(value, 7)

    override fun invoke(o: Any?): Any? {
        return when (kind) {
            // A null argument throws here. Kinds 0, 2 and 4 match, as do 1, 3 and 5.
            0 -> t5.r_2.a0((o as String?)!!, value)
            1 -> t5.j.q0((o as String?)!!, value)
            2 -> t5.r_2.a0((o as String?)!!, value)
            3 -> t5.j.q0((o as String?)!!, value)
            4 -> t5.r_2.a0((o as String?)!!, value)
            5 -> t5.j.q0((o as String?)!!, value)
            6 -> {
                val _connection = o as Q0.a_2
                val statement = _connection.G("DELETE FROM stat_values WHERE id = ?")
                // value binds to the single placeholder. The statement is closed even when the
                // step throws.
                try {
                    statement.m(1, value)
                    statement.A()
                } finally {
                    statement.close()
                }
                Unit
            }
            else -> {
                val preferences = o as q0.a_2
                val key = PreferenceStore.VALUE_KEY
                preferences.e(key, value)
                PreferenceStore.applyValue(preferences, value)
                null
            }
        }
    }
}
