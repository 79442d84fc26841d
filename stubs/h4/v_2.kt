// Stand-in for Firestore's Query (Firestore is not served): whether a document matches it.
package h4

abstract class v_2 {
    abstract fun e(document: k4.k_2): Boolean
}
