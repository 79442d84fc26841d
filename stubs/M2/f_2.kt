// Stand-in for the R8-merged comparator class M2.f_2: kind 4 orders map entries by key with the given key comparator.
package M2

class f_2(private val comparator: Any?, private val kind: Int) : Comparator<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(left: Any?, right: Any?): Int =
        (comparator as Comparator<Any?>).compare((left as Map.Entry<*, *>).key, (right as Map.Entry<*, *>).key)
}
