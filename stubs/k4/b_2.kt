// Stand-in for Firestore's IndexOffset (Firestore is not served): read time, document key and largest batch id, ordered in that order.
package k4

class b_2(@JvmField val a: SnapshotVersion, @JvmField val b: h_2, @JvmField val c: Int) {

    fun a(other: b_2): Int = compareValuesBy(this, other, { it.a.a.a }, { it.a.a.b }, { it.b.a.toString() }, { it.c })

    companion object {
        @JvmField val e: Comparator<Any?> = compareBy { it.toString() }
        @JvmField val d = b_2(SnapshotVersion.NONE, h_2(""), -1)

        @JvmStatic
        fun b(document: k_2?): b_2 = b_2(document!!.readTime, document.key, -1)
    }
}
