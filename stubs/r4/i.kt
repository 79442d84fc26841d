// Stand-in for firebase-common's HeartBeatInfoStorage internals (private in the library) that the
// heartbeat branches merged into app.support.SupportReportSender (kind 8) and app.cydevex.mode.DatabaseAction
// (kind 7) reach: its keys, the lookup of the user-agent entry holding a date, and the removal of that date.
package r4

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

class i {
    companion object {
        @JvmField
        val d: Preferences.Key<String> = stringPreferencesKey("fire-global")

        @JvmField
        val c: Preferences.Key<Long> = longPreferencesKey("fire-count")

        /** The last stored date, which app.cydevex.mode.DatabaseAction (kind 7) writes. */
        @JvmField
        val VALUE_KEY: Preferences.Key<String> = stringPreferencesKey("last-used-date")

        /** The user-agent entry whose stored dates contain [date], or null. */
        fun c(preferences: MutablePreferences, date: String): Preferences.Key<*>? =
            preferences.asMap().entries.firstOrNull { (it.value as? Set<*>)?.contains(date) == true }?.key

        /** Removes [date] from the user-agent entry that holds it. */
        @Suppress("UNCHECKED_CAST")
        fun d(preferences: MutablePreferences, date: String) {
            val key = c(preferences, date) as Preferences.Key<Set<String>>? ?: return
            preferences[key] = preferences[key].orEmpty() - date
        }
    }
}
