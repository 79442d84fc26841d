// Stand-ins for the keyed state holder that DeferredTask mode 1 (a library lambda merged in by R8,
// not identified among the served libraries) writes to.
package state

import java.io.Serializable

class StateStore {
    private val values = HashMap<Int, Serializable?>()

    fun put(key: Int, value: Serializable?) { values[key] = value }
}

class StateOwner(@JvmField val store: StateStore)
