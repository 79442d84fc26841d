package app.backup

import android.content.Context
import app.support.SupportReportSender
import at.solmerel.cydevex.lite.R
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Cloud backups of the signed-in user: `users/{uid}/backups/{id}`, the statistics of each in its
 * `stats_chunks` subcollection.
 */
object CloudSyncRuntime {

    /** The signed-in user's document, or null when nobody is signed in. */
    fun userDocument(): DocumentReference? {
        val uid = runCatching { FirebaseAuth.getInstance().currentUser?.uid }.getOrNull() ?: return null
        return FirebaseFirestore.getInstance().collection("users").document(uid)
    }

    /** Backs up the selected categories: the backup document, then its statistics chunks. */
    fun createBackup(context: Context, selection: BackupSelection, callback: (Boolean, String?) -> Unit) {
        val user = userDocument() ?: return callback(false, context.getString(R.string.cloud_sync_no_logged_in))
        val chunked = BackupManager.chunkStatistics(BackupManager.buildBackupPayload(context, selection))
        val document = user.collection("backups").document()
        document.set(chunked.meta)
            .addOnSuccessListener { SupportReportSender(chunked, context, BackupChunksUploadCallback(document, context, callback), 2).invoke(document) }
            .addOnFailureListener(CallbackFailureHandler(callback))
    }

    /** Removes a backup document whose statistics could not be uploaded. */
    fun discardBackupDocument(document: DocumentReference, callback: (Boolean, String?) -> Unit) {
        document.delete()
            .addOnSuccessListener { callback(true, null) }
            .addOnFailureListener(CallbackFailureHandler(callback))
    }

    /** Loads one backup's payload, its statistics joined from the chunks. */
    fun loadBackupPayload(context: Context, backupId: String, callback: (Boolean, String?, Map<String, Any?>?) -> Unit) {
        val user = userDocument() ?: return callback(false, context.getString(R.string.cloud_sync_no_logged_in), null)
        val document = if (backupId == "__root_document__") user else user.collection("backups").document(backupId)
        val loader = BackupPayloadLoader(context, callback)
        document.get()
            .addOnSuccessListener { loader(it) }
            .addOnFailureListener(BackupRequestErrorHandler(context, callback))
    }

    /** Deletes a backup with its statistics chunks. */
    fun deleteBackup(document: DocumentReference): Task<Void> =
        document.collection("stats_chunks").get().continueWithTask { chunks ->
            val batch = FirebaseFirestore.getInstance().batch()
            chunks.result.documents.forEach { batch.delete(it.reference) }
            batch.delete(document).commit()
        }

    fun deleteBackup(context: Context, backupId: String, callback: (Boolean, String?) -> Unit) {
        val user = userDocument() ?: return callback(false, context.getString(R.string.cloud_sync_no_logged_in))
        val document = if (backupId == "__root_document__") user else user.collection("backups").document(backupId)
        deleteBackup(document)
            .addOnSuccessListener { callback(true, null) }
            .addOnFailureListener(CallbackFailureHandler(callback))
    }
}
