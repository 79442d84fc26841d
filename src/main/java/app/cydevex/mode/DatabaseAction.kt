/*
 * Applies one operation to its argument, chosen by kind: a prefix test, a prefix removal, deleting
 * a stat_values row by id, or storing the preference value.
 */
package app.cydevex.mode

import androidx.datastore.preferences.core.MutablePreferences
import androidx.sqlite.SQLiteConnection
import r4.i as PreferenceStore

/** Single-argument function whose operation on [value] is selected by [kind]. */
class DatabaseAction(@JvmField val value: String, @JvmField val kind: Int) : (Any?) -> Any? {

    /**
     * Kind 7 falls to the else branch, which writes [value] into preferences.
     */
    constructor(store: PreferenceStore, value: String) : this(value, 7)

    override fun invoke(o: Any?): Any? {
        return when (kind) {
            // !! throws NullPointerException on a null argument, and so does every other string
            // kind.
            0 -> (o as String?)!!.startsWith(value)
            // removePrefix leaves text without the prefix unchanged: with value "a:", "a:b" gives
            // "b" and "x" stays "x".
            1 -> (o as String?)!!.removePrefix(value)
            2 -> (o as String?)!!.startsWith(value)
            3 -> (o as String?)!!.removePrefix(value)
            4 -> (o as String?)!!.startsWith(value)
            5 -> (o as String?)!!.removePrefix(value)
            6 -> {
                val connection = o as SQLiteConnection
                val statement = connection.prepare("DELETE FROM stat_values WHERE id = ?")
                try {
                    // The value is bound as text to the id placeholder, and the statement is
                    // closed in finally even when step fails.
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            else -> {
                val preferences = o as MutablePreferences
                val key = PreferenceStore.VALUE_KEY
                // Stores the value under VALUE_KEY, then passes both to PreferenceStore.d, and
                // returns null.
                preferences[key] = value
                PreferenceStore.d(preferences, value)
                null
            }
        }
    }
}
