// Stand-ins for a library's owner of an observer registry (R8 names i() for the registry, a() for
// adding an observer); its library (merged in by R8 as app.process.DeferredAction 5, which
// registers the owner's own observer) is not identified among the served ones.
package registry

open class RegistryOwner {
    private val registry = Registry()

    fun i(): Registry = registry
}

class Registry {
    val observers = ArrayList<Any>()

    fun a(observer: Any) {
        observers.add(observer)
    }
}

class RegistryObserver(@JvmField val owner: RegistryOwner, @JvmField val kind: Int)
