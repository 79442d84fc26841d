/*
 * Turns a fetched backup document into a payload map. Invalid documents are rejected, and the
 * top-level fields are copied into a root map. When the document records statistics chunks, they
 * are queried in index order and handed to StatsChunksListener with the root map and the expected
 * count. Success and failure both end in the same callback, with either the payload or an error
 * message.
 */
package app.backup

import at.solmerel.cydevex.lite.R
import android.content.Context
import android.util.Log
import app.cydevex.mode.CydevexPrefs
import com.google.firebase.firestore.DocumentSnapshot

class BackupPayloadLoader(
    val context: Context,
    val callback: (Boolean, String?, Map<String, Any?>?) -> Unit
) : (DocumentSnapshot) -> Unit {

    override fun invoke(document: DocumentSnapshot) {
        if (!BackupManager.isValidBackupDocument(document)) {
            callback(false, context.getString(R.string.cloud_backup_invalid_backup), null)
            return
        }

        // A field missing from the document comes back as a null entry rather than being dropped,
        // so the root map always has these eight keys.
        val root = mapOf(
            "backup_schema_version" to document.get("backup_schema_version"),
            "created_with_version" to document.get("created_with_version"),
            "created_with_version_code" to document.get("created_with_version_code"),
            "prefs" to document.get("prefs"),
            "cydevex_prefs" to document.get("cydevex_prefs"),
            "stats" to document.get("stats"),
            "included_categories" to document.get("included_categories"),
            "partial_backup" to document.get("partial_backup")
        )
        // A missing or non-positive stats_chunk_count means the root map is used as it stands; for
        // example, a count of 0 delivers root at once without reading stats_chunks.
        val chunkCount = document.getLong("stats_chunk_count")?.toInt() ?: 0
        val reference = document.reference
        // Delivers the assembled payload or reports why the statistics chunks could not be read
        val onResult: (Result<Map<String, Any?>>) -> Unit = { result ->
            result
                .onSuccess { payload -> callback(true, null, payload) }
                .onFailure { error ->
                    Log.e("CloudSyncRuntime", "loadBackupPayload statistics chunks failed", error)
                    CydevexPrefs.appendLog(
                        context,
                        "CloudSyncRuntime",
                        "Loading cloud statistics failed",
                        error
                    )
                    callback(false, error.localizedMessage, null)
                }
        }
        if (chunkCount <= 0) {
            onResult(Result.success(root))
            return
        }

        val task = reference.collection("stats_chunks").orderBy("index").get()
        val chunksListener = StatsChunksListener(onResult, chunkCount, root)
        task.addOnSuccessListener { chunksListener(it) }
            .addOnFailureListener { onResult(Result.failure(it)) }
    }

}
