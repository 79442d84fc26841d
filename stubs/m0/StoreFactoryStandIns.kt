// Stand-ins for androidx.datastore.core's store construction as app.storage.DataStoreDelegate (the
// preferencesDataStore delegate, inlined by R8) calls it: T_2 is FileStorage's constructor, whose
// coordinator and file producers R8 merged into loosely typed lambda classes; e_2 is the migrations
// initializer (DataMigrationInitializer, internal in the library).
package m0

import androidx.datastore.core.DataStoreInternals
import androidx.datastore.core.FileStorage
import androidx.datastore.core.InterProcessCoordinator
import androidx.datastore.core.Serializer
import java.io.File

@Suppress("UNCHECKED_CAST")
fun <T> T_2(serializer: Serializer<T>, coordinatorProducer: (Any?) -> Any?, produceFile: () -> Any?): FileStorage<T> =
    FileStorage(serializer, coordinatorProducer as (File) -> InterProcessCoordinator, produceFile as () -> File)

@Suppress("UNUSED_PARAMETER")
fun e_2(migrations: List<*>, continuation: Any?): Any = DataStoreInternals.migrationInitializer(migrations)
