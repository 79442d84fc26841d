// Stand-in for Cloud Firestore's internal FirestoreClient / SyncEngine / RemoteStore (not served,
// not public): only the members that app/dispatch/BackgroundTask calls.
package sync

import local.LocalCache

class SyncClient(@JvmField val syncManager: SyncManager = SyncManager())

class SyncManager {
    @JvmField val localCache = LocalCache()
    @JvmField val userCallbacks = HashMap<Any?, Any?>()
    @JvmField var currentUser: Any? = null
    @JvmField val remote = RemoteWriter()
    @JvmField var callback: Any? = null
    val emitted = ArrayList<Any?>()

    fun requireCallback(method: String) {
        checkNotNull(callback) { "Trying to call $method before setting callback" }
    }

    fun emitChanges(changes: Any?, remoteEvent: Any?) {
        emitted.add(changes)
    }
}

class RemoteWriter {
    var pumps = 0
        private set

    fun pumpWrites() {
        pumps++
    }
}
