// Stand-in for datastore-preferences-core's PreferenceDataStore (internal in the library) under the
// name app.storage.DataStoreDelegate (the preferencesDataStore delegate, inlined by R8) gives it:
// the real one, reached through PreferencesInternals, around the store it is handed.
package q0

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesInternals

@Suppress("UNCHECKED_CAST")
class c_2(delegate: DataStore<*>) :
    DataStore<Preferences> by PreferencesInternals.preferenceDataStore(delegate as DataStore<Preferences>)
