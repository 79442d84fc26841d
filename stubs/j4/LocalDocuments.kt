// Stand-ins for Firestore's LocalDocumentsView, its result and document map, and the current-user suppliers (Firestore is not served).
package j4

/** A supplier lambda of the local store: [target] is the store it reads. */
class StoreSupplier(@JvmField val target: Any?)

/** Documents by key, as the local documents view returns them. */
class DocumentsMap(private val documents: Map<Any?, Any?>) : Iterable<Map.Entry<Any?, Any?>> {
    fun size(): Int = documents.size

    override fun iterator(): Iterator<Map.Entry<Any?, Any?>> = documents.entries.iterator()
}

abstract class LocalDocumentsView {
    /** The remote document cache. */
    abstract val b: Any?

    /** The document overlay cache. */
    abstract val d: Any?

    abstract fun A(overlays: Map<Any?, Any?>, keys: Set<Any?>)

    abstract fun f(documents: Map<Any?, Any?>, overlays: Map<Any?, Any?>, existenceChanged: Set<Any?>): DocumentsMap
}
