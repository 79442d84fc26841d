// Stand-in for Firestore's FirestoreClient (Firestore is not served): the values it is built from.
package h4

class n_2(
    @JvmField val a: Any?,
    @JvmField val b: e_2,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val e: q4.f_2,
    @JvmField val f: Any?,
    @JvmField val g: B_2,
)
