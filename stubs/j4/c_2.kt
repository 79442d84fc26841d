// Stand-in for Firestore's LocalDocumentsResult (Firestore is not served): the largest batch id and the documents.
package j4

class c_2(@JvmField val a: Int, @JvmField val b: DocumentsMap) {
    companion object {
        @JvmStatic
        fun a(batchId: Int, documents: DocumentsMap): c_2 = c_2(batchId, documents)
    }
}
