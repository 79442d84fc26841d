/*
 * Finishes the backup list by copying the query results, adding the root document under the id
 * __root_document__ when it passes validation, and reporting the newest entries first, at most
 * limit of them.
 */
package app.backup

import com.google.firebase.firestore.DocumentSnapshot

class RecentBackupsCollector(
    private val metas: List<CloudBackupMeta>,
    private val callback: (Boolean, String?, Any?) -> Unit,
    private val limit: Long
) : (DocumentSnapshot) -> Unit {

    override fun invoke(document: DocumentSnapshot) {
        val metas = metas.toMutableList()
        // The root document itself may hold a backup as well
        if (BackupManager.isValidBackupDocument(document)) {
            metas += CloudBackupMeta("__root_document__", document.getLong("created_at") ?: 0L)
        }
        callback(
            true,
            null,
            metas
                .sortedByDescending(CloudBackupMeta::createdAt)
                .take(limit.toInt())
        )
    }
}
