// Stand-in for Firestore's SQLiteDocumentOverlayCache (Firestore is not served): its persistence, user id and the decoding of one overlay row.
package B4

import android.database.Cursor

abstract class t_2 {
    abstract val b: Any?
    abstract val c: String

    abstract fun N(queue: q4.j, overlays: MutableMap<Any?, Any?>, row: Cursor)
}
