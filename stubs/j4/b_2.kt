// Stand-in for Firestore's IndexBackfiller (Firestore is not served): the current-user suppliers and the documents per run.
package j4

abstract class b_2 {
    abstract val c: StoreSupplier
    abstract val d: StoreSupplier
    @JvmField var e = 50
}
