// Stand-in for androidx.datastore.core's FileStorage companion (internal in the library): the paths
// of the files that a store has open and the lock that guards them; app.process.DeferredAction 14
// (the connection's close callback, merged in by R8) releases a path.
package filestore

object FileStoreRegistry {
    @JvmField val lock = Any()
    @JvmField val activeFiles: MutableSet<String> = mutableSetOf()
}
