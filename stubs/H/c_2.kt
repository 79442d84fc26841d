// Stand-in for Firestore's EncodedPath (Firestore is not served): a document path encoded for the index tables.
package H

object c_2 {
    @JvmStatic
    fun q(path: Any?): String = path.toString()
}
