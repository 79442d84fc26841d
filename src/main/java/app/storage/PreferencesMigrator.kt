package app.storage

import androidx.datastore.migrations.SharedPreferencesView
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

class PreferencesMigrator(
    val prefsMap: SharedPreferencesView,
    val keyFilter: Preferences,
) {
    // Copies shared preference entries whose keys are not yet in the current preferences.
    suspend fun migrate(): Preferences {
        val prefs1 = prefsMap
        val b = keyFilter
        val string = b.asMap().keys
        val store = ArrayList<String>()
        string.forEach { d ->
            store.add(d.name)
        }
        // A null key set copies every shared preference. Otherwise only the listed keys are
        // copied.
        val set = prefs1.getAll()
        val mutableSetMap = set.mapValues {
            val value = it.value
            // Sets are copied into new sets before they are written.
            if (value is Set<*>) value.toSet() else value
        }
        // Keys already in the current preferences are skipped, so existing values are kept.
        val mutableKVFiltered = mutableSetMap.filterKeys { it !in store }
        val data = b.toMutablePreferences()
        // Values of any other type match no branch and are dropped.
        mutableKVFiltered.forEach { (key, value) ->
            when (value) {
                is Int -> data.set(intPreferencesKey(key), value)
                is String -> data.set(stringPreferencesKey(key), value)
                is Float -> data.set(floatPreferencesKey(key), value)
                is Long -> data.set(longPreferencesKey(key), value)
                is Boolean -> data.set(booleanPreferencesKey(key), value)
                is Set<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    data.set(stringSetPreferencesKey(key), value as Set<String>)
                }
            }
        }
        return data.toPreferences()
    }
}
