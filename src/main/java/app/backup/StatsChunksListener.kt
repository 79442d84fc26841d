package app.backup

import com.google.firebase.firestore.QuerySnapshot
import org.json.JSONObject

/**
 * Joins a backup's "stats_chunks" documents, read in index order, back into the "stats" map of
 * [root] and hands the payload to [onResult]; a missing chunk is a failure.
 */
class StatsChunksListener(
    private val onResult: (Result<Map<String, Any?>>) -> Unit,
    private val chunkCount: Int,
    private val root: Map<String, Any?>,
) : (QuerySnapshot) -> Unit {

    override fun invoke(snapshot: QuerySnapshot) {
        val result = runCatching {
            val chunks = snapshot.documents.map { it.getString("data") ?: "" }
            check(chunks.size == chunkCount) { "Expected $chunkCount statistics chunks, found ${chunks.size}" }
            val payload: Map<String, Any?> = LinkedHashMap(root).apply { put("stats", BackupManager.fromJsonValue(JSONObject(chunks.joinToString("")))) }
            payload
        }
        onResult(result)
    }
}
