/*
 * Gives each Context the same preferences DataStore, stored in a file named cydevex_datastore.
 */
package app.cydevex.mode

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.appPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "cydevex_datastore"
)
