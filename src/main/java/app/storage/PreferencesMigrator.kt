/*
 * Merges a SharedPreferences view into existing DataStore preferences without overwriting them.
 * Keys already present win. For example, with current key "a" and shared entries a=1 and b=true,
 * only b is added. Values are copied by type into typed keys, and values of any other type are
 * dropped.
 */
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
    val sharedPrefs: SharedPreferencesView,
    val currentData: Preferences,
) {
    // Copies shared preference entries whose keys are not yet in the current preferences.
    suspend fun migrate(): Preferences {
        // Collects the names of existing keys, since shared entries are matched by name regardless
        // of type.
        val currentKeys = currentData.asMap().keys
        val existingKeys = ArrayList<String>()
        currentKeys.forEach { key ->
            existingKeys.add(key.name)
        }
        val all = sharedPrefs.getAll()
        val copied = all.mapValues {
            val value = it.value
            // Each set is copied with toSet, so the result does not share the set instance that
            // getAll returned.
            if (value is Set<*>) value.toSet() else value
        }
        val toMigrate = copied.filterKeys { it !in existingKeys }
        // Starts from a mutable copy of the current data so its entries carry over unchanged.
        val data = currentData.toMutablePreferences()
        toMigrate.forEach { (key, value) ->
            when (value) {
                is Int -> data.set(intPreferencesKey(key), value)
                is String -> data.set(stringPreferencesKey(key), value)
                is Float -> data.set(floatPreferencesKey(key), value)
                is Long -> data.set(longPreferencesKey(key), value)
                is Boolean -> data.set(booleanPreferencesKey(key), value)
                is Set<*> -> {
                    // SharedPreferences stores only string sets, which is what this cast relies
                    // on.
                    @Suppress("UNCHECKED_CAST")
                    data.set(stringSetPreferencesKey(key), value as Set<String>)
                }
            }
        }
        // Returns an immutable snapshot of the merged data.
        return data.toPreferences()
    }
}
