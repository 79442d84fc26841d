// Stand-ins for firebase-components' OptionalProvider and LazySet (kept package-private by the
// library), whose provide()/add() bodies R8 merged into app.support.TaskDispatcher (kinds 5, 6).
package components

import inject.ProviderResult

class DeferredProvider {
    fun interface Handler {
        fun onProvided(result: ProviderResult<Any?>)
    }

    @JvmField var handler: Handler? = null
    @JvmField var delegate: Any? = EMPTY_PROVIDER

    companion object {
        @JvmField val EMPTY_PROVIDER: Any = Any()
    }
}

class DeferredQueue {
    @JvmField var values: MutableSet<Any?>? = null
    @JvmField val pending: MutableSet<ProviderResult<Any?>> = LinkedHashSet()
}
