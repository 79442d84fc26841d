// Reaches androidx.datastore.core's DataStoreImpl, DataMigrationInitializer and NoOpCorruptionHandler
// (internal in the library) for the stand-ins m0.O_2 and m0.e_2, which app.storage.DataStoreDelegate
// (the preferencesDataStore delegate, inlined by R8) builds its store with.
package androidx.datastore.core;

import androidx.datastore.core.handlers.NoOpCorruptionHandler;
import java.util.List;
import kotlinx.coroutines.CoroutineScope;

public final class DataStoreInternals {
    private DataStoreInternals() {}

    /**
     * DataStoreImpl(storage, initTasks, corruptionHandler, scope); a handler that is no
     * CorruptionHandler (R8 merged NoOpCorruptionHandler into app.menu.SharedHelper 17) is the no-op one.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> DataStore<T> dataStore(Storage<T> storage, List<?> initTasks, Object corruptionHandler, CoroutineScope scope) {
        CorruptionHandler<T> handler = corruptionHandler instanceof CorruptionHandler
                ? (CorruptionHandler<T>) corruptionHandler
                : new NoOpCorruptionHandler<>();
        return new DataStoreImpl<>(storage, (List) initTasks, handler, scope);
    }

    /** DataMigrationInitializer.getInitializer(migrations): the init task that runs the migrations. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object migrationInitializer(List<?> migrations) {
        return DataMigrationInitializer.Companion.getInitializer((List) migrations);
    }
}
