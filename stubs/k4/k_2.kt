// Stand-in for Firestore's MutableDocument (Firestore is not served): key and read time, and the invalid document for a key.
package k4

class k_2(@JvmField val key: h_2, @JvmField val readTime: SnapshotVersion) {
    companion object {
        @JvmStatic
        fun f(key: h_2): k_2 = k_2(key, SnapshotVersion.NONE)
    }
}
