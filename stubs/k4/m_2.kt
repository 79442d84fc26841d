// Stand-in for Firestore's ResourcePath (Firestore is not served): appending a segment.
package k4

abstract class m_2 {
    abstract fun f(segment: String): Any?
}
