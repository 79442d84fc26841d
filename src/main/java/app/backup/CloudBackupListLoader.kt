/*
 * Handles a backup list query result by turning each document into a CloudBackupMeta, with a
 * missing created_at defaulting to 0. It then fetches the root document so that
 * RecentBackupsCollector can add it and trim the list to limit.
 */
package app.backup

import android.content.Context
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.QuerySnapshot

class CloudBackupListLoader(
    private val rootDocument: DocumentReference,
    private val callback: (Boolean, String?, Any?) -> Unit,
    private val limit: Long,
    private val context: Context
) : (QuerySnapshot) -> Unit {

    override fun invoke(result: QuerySnapshot) {
        val metas = result.documents.map { document ->
            val createdAt = document.getLong("created_at") ?: 0L
            CloudBackupMeta(document.id, createdAt)
        }
        val task = rootDocument.get()
        val collector = RecentBackupsCollector(metas, callback, limit)
        task.addOnSuccessListener { collector(it) }
            .addOnFailureListener(BackupListFailureHandler(context, callback, metas))
    }

}
