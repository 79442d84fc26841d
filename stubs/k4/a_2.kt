// Stand-in for Firestore's FieldIndex (Firestore is not served): id, collection group, segments and index state.
package k4

class a_2(@JvmField val a: Int, @JvmField val b: String, @JvmField val c: Any?, @JvmField val d: c_2) {
    companion object {
        @JvmField val e = -1
    }
}
