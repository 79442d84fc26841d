// Stand-ins for Firebase Sessions' session-data store (Firebase Sessions is not served), whose
// corruption handler R8 merged into app.support.ReceiverLambda (kind 1): the store, its serializer
// and the value it falls back to.
package B4

abstract class L {
    abstract val a: N
}

abstract class N {
    abstract fun a(previous: Any?): Any?
}

class K(@JvmField val a: Any?, @JvmField val b: Any?, @JvmField val c: Any?)
