// Stand-ins for DataStore's single-process store internals (internal to androidx.datastore.core)
// reached by app.support.ReceiverLambda's library branches 14 and 15: the store's state holder, its
// lazily opened connection, the final-state value and the file connection.
package m0

import java.io.File

class O_2(@JvmField val h: State, @JvmField val j: Connection) {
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
