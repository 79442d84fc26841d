/*
 * Completes a chunked statistics upload: it either logs the new backup's document id and reports
 * success, or discards the backup document on failure.
 */
package app.backup

import android.content.Context
import app.cydevex.mode.CydevexPrefs
import com.google.firebase.firestore.DocumentReference

class BackupChunksUploadCallback(
    private val backupDocument: DocumentReference,
    private val context: Context,
    private val callback: (Boolean, String?) -> Unit
) : (Boolean, String?) -> Unit {

    override fun invoke(success: Boolean, error: String?) {
        if (!success) {
            val message = error ?: "Statistics backup chunks could not be uploaded"
            // CloudSyncCallback ignores how the discard turns out and always reports false with
            // this message, so the caller still sees the upload error.
            CloudSyncRuntime.discardBackupDocument(
                backupDocument,
                CloudSyncCallback(context, message, callback)
            )
            return
        }

        val backupId = backupDocument.id
        CydevexPrefs.appendLog(context, "CloudSyncRuntime", "Cloud backup created: $backupId")
        callback(true, null)
    }

}
