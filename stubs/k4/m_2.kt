// Stand-in for Firestore's ResourcePath (Firestore is not served): segments, canonical string, last segment, parent.
package k4

class m_2(@JvmField val a: List<String>) {
    fun h(): String = a.joinToString("/")
    fun k(): String = a.last()
    fun n(): m_2 = m_2(a.dropLast(1))
    fun f(segment: String): m_2 = m_2(a + segment)
}
