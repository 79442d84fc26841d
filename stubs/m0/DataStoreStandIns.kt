// Stand-ins for DataStore's single-process store internals (internal to androidx.datastore.core)
// reached by app.support.ReceiverLambda's library branches 14 and 15: the store's state holder, its
// lazily opened connection, the final-state value and the file connection. app.storage.DataStoreDelegate
// builds one from storage, init tasks, corruption handler and scope: that one is the real store.
package m0

import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreInternals
import androidx.datastore.core.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import java.io.File

@Suppress("UNCHECKED_CAST")
class O_2(@JvmField val h: State, @JvmField val j: Connection) : DataStore<Any?> {
    private var store: DataStore<Any?>? = null

    /** DataStoreImpl(storage, initTasks, corruptionHandler, scope), built by the library. */
    constructor(storage: Storage<*>, initTasks: List<*>, corruptionHandler: Any, scope: CoroutineScope) :
        this(State(), Connection { error("the store opens its own connection") }) {
        store = DataStoreInternals.dataStore(storage as Storage<Any?>, initTasks, corruptionHandler, scope)
    }

    override val data: Flow<Any?>
        get() = checkNotNull(store).data

    override suspend fun updateData(transform: suspend (t: Any?) -> Any?): Any? = checkNotNull(store).updateData(transform)

    class State {
        var value: Any? = null
        fun j(newValue: Any?) { value = newValue }
        fun g(): Any? = value
    }

    companion object {
        /** Reads the store's data again unless it already ended. */
        @JvmStatic
        fun g(store: O_2, force: Boolean) {
            if (force || store.h.g() == null) store.h.j(null)
        }
    }

    class Connection(private val open: () -> W_2) {
        private var opened: W_2? = null
        fun a(): Boolean = opened != null
        fun getValue(): W_2 = opened ?: open().also { opened = it }
    }
}

abstract class W_2 {
    abstract fun close()
}

class a0_2(@JvmField val cause: Throwable)

class j0_2(@JvmField val coordinator: Any?, @JvmField val file: File)
