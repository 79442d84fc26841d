package app.backup

import android.content.Context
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
            .addOnSuccessListener { uploadChunks(document, chunked.chunks, BackupChunksUploadCallback(document, context, callback)) }
            .addOnFailureListener(CallbackFailureHandler(callback))
    }

    /** Writes the chunks as `stats_chunks/{000000}` = {index, data}, 450 to a batch. */
    private fun uploadChunks(document: DocumentReference, chunks: List<String>, onDone: (Boolean, String?) -> Unit) {
        val batches = chunks.withIndex().chunked(450)
        if (batches.isEmpty()) return onDone(true, null)
        var remaining = batches.size
        var lastError: String? = null
        for (batchChunks in batches) {
            val batch = FirebaseFirestore.getInstance().batch()
            for (chunk in batchChunks) {
                val chunkDoc = document.collection("stats_chunks").document(chunk.index.toString().padStart(6, '0'))
                batch.set(chunkDoc, mapOf("index" to chunk.index, "data" to chunk.value))
            }
            batch.commit().addOnCompleteListener { task ->
                if (!task.isSuccessful) lastError = task.exception?.localizedMessage ?: "Statistics upload failed"
                if (--remaining == 0) onDone(lastError == null, lastError)
            }
        }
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
