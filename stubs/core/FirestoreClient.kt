// Stand-ins for Firestore's client, sync engine and local store (Firestore is not served) as the
// credential-change branch merged into app.support.TaskDispatcher (kind 28) uses them.
package core

import auth.User
import collection.ImmutableSortedSet
import com.google.android.gms.tasks.TaskCompletionSource
import model.DocumentKey
import mutation.MutationBatch

class FirestoreClient(@JvmField val syncEngine: SyncEngine)

abstract class SyncEngine {
    /**
     * Unlike Firestore's SyncEngine, which gets its user in the constructor, this starts unset, so
     * reading it first throws.
     */
    lateinit var currentUser: User
    @JvmField val pendingWritesCallbacks: MutableMap<Int, List<TaskCompletionSource<*>>> = HashMap()
    abstract val localStore: LocalStore
    abstract val remoteStore: RemoteStore
    abstract fun emitNewSnapshots(documents: Any?, event: Any?)
}

abstract class LocalStore {
    abstract val mutationQueue: MutationQueue
    abstract val persistence: Persistence
    abstract val localDocuments: LocalDocuments
    abstract fun switchUser(user: User)
    abstract fun start(step: Int)
}

abstract class MutationQueue {
    abstract fun allBatches(): List<MutationBatch>
}

abstract class Persistence {
    abstract fun runTask(name: String, task: Runnable)
}

abstract class LocalDocuments {
    abstract fun getDocuments(keys: ImmutableSortedSet<DocumentKey>): Any?
}

abstract class RemoteStore {
    abstract val canUseNetwork: Boolean
    abstract fun restartNetwork()
}
