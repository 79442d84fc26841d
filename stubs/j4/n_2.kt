// Stand-in for Firestore's overlay row reader (Firestore is not served): records the row's batch id, collection path and document id, then decodes the overlay.
package j4

import android.database.Cursor

class n_2(
    private val cache: B4.t_2,
    private val lastBatchId: IntArray,
    private val lastPath: Array<String?>,
    private val lastDocumentId: Array<String?>,
    private val queue: q4.j,
    private val overlays: MutableMap<Any?, Any?>,
) : (Cursor) -> Unit {
    override fun invoke(row: Cursor) {
        lastBatchId[0] = row.getInt(1)
        lastPath[0] = row.getString(2)
        lastDocumentId[0] = row.getString(3)
        cache.N(queue, overlays, row)
    }
}
