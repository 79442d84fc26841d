// Reaches datastore-preferences-core's PreferenceDataStore (internal in the library) for the
// stand-in q0.c_2, which app.storage.DataStoreDelegate wraps around its store.
package androidx.datastore.preferences.core;

import androidx.datastore.core.DataStore;

public final class PreferencesInternals {
    private PreferencesInternals() {}

    public static DataStore<Preferences> preferenceDataStore(DataStore<Preferences> delegate) {
        return new PreferenceDataStore(delegate);
    }
}
