/*
 * Routes results from Play services tasks, Firebase deferred providers and activity results to a
 * handler stored in target, which each override casts to the type it needs. Task callbacks forward
 * outcomes to the account, backup and support handlers, and backup load failures are logged. A
 * chosen document Uri starts a privacy report export. Other overrides build a Firestore client and
 * check a document against a filter, and one backfills index entries one collection group at a
 * time within a document budget. Pairing a kind with a target of the wrong type fails at the cast.
 */
package app.account

import K1.C_2
import P3.B0_2
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.lifecycle.lifecycleScope
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity
import app.backup.BackupPayloadLoader
import app.backup.CallbackAdapter
import app.backup.CloudBackupListLoader
import cloud.CloudResultHandler
import app.backup.RecentBackupsCollector
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import app.cydevex.mode.CydevexPrefs
import f4.y_2
import h4.B_2
import h4.n_2
import h4.v_2
import app.runner.w_2
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import k4.k_2
import k4.m_2
import l4.o_2
import q4.q_2
import q4.r_2
import report.PrivacyReportWriter
import signin.SignInCallbackHolder
import app.support.ListCallback
import app.support.ReceiverLambda
import app.support.SupportReportSender
import kotlinx.coroutines.launch
import Y4.h_2

// Shared callback object; [kind] selects which behaviour runs for [target].
class CallbackDispatcher(val target: Any?, val kind: Int) : OnSuccessListener<Any?>, OnCompleteListener<Any?>, Continuation<Any?, Any?>, q_2, com.google.firebase.inject.Deferred.DeferredHandler<Any?>, OnFailureListener, r_2, Y2.a_2, androidx.activity.result.ActivityResultCallback<Any?> {

    /**
     * Kind 7 locks a g4.a_2 target, and every other kind treats target as a g4.d_2 whose provider
     * field is filled in here.
     */
    override fun handle(provider: com.google.firebase.inject.Provider<Any?>) {
        when (kind) {
            7 -> synchronized(target as g4.a_2) {
                if (provider.get() != null) throw ClassCastException()
            }
            else -> {
                val authProvider = target as g4.d_2
                synchronized(authProvider) {
                    // The provider value is stored before P() runs, and d.b(c) then runs on that
                    // new value. All three steps happen inside one lock on the holder.
                    authProvider.d = provider.get() as F3.a_2?
                    authProvider.P()
                    authProvider.d.b(authProvider.c)
                }
            }
        }
    }

    /**
     * Kind 5 builds a client from the Firestore instance, and kind 24 delegates to v_2.e. Any
     * other kind returns a Boolean that is true when the filter returns a non-empty result for the
     * document.
     */
    override fun apply(input: Any?): Any {
        when (kind) {
            5 -> {
                val firestore = target as FirebaseFirestore
                val queue = input as q4.f_2
                // Reading all of these fields and building the client under the lock on
                // firestore.i keeps them consistent with other code that synchronizes on that
                // object.
                synchronized(firestore.i) {
                    val databaseId = firestore.c
                    val persistenceKey = firestore.d
                    val databaseInfo = h4.e_2(databaseId, persistenceKey)
                    val context = firestore.b
                    val authCredentials = firestore.e
                    val appCheckCredentials = firestore.f
                    val metadataProvider = firestore.j
                    // The function stored in firestore.a is applied to firestore.h, and the result
                    // must be a B_2.
                    val client = firestore.a.apply(firestore.h) as B_2
                    return n_2(context, databaseInfo, authCredentials, appCheckCredentials, queue, metadataProvider, client)
                }
            }
            24 -> return (target as v_2).e(input as k_2)
            else -> {
                val filter = target as y_2
                val document = input as k_2
                return filter.a(C_2.s(document)).isEmpty().not()
            }
        }
    }

    /**
     * Passes the end icon's button to o3.b_2.Q together with the button's current content
     * description.
     */
    override fun b() {
        val endIcon = target as k3.v_2
        val iconButton = endIcon.d
        o3.b_2.Q(iconButton, iconButton.contentDescription)
    }

    override fun onActivityResult(result: Any?) {
        val uri = result as Uri?
        if (uri == null) {
            return
        }
        val activity = target as PrivacyReportActivity
        val pending = activity.pendingSelection
        // A selection kept from earlier takes priority over a fresh one from createSelection. It
        // is cleared afterwards so that a later result cannot reuse it.
        val selection = pending ?: activity.createSelection()
        activity.pendingSelection = null
        val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
        builder.setTitle(2131952948)
        builder.setMessage(2131952951)
        // Back presses and outside touches do not cancel this dialog. It is handed to
        // PrivacyReportWriter along with the activity, Uri and selection.
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
        // The writer runs in the activity's lifecycleScope, so it is cancelled when that lifecycle
        // is destroyed.
        activity.lifecycleScope.launch(block = PrivacyReportWriter(dialog, activity, uri, selection, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    }

    // Backfills index entries collection group by collection group; returns how many documents were processed.
    override fun get(): Any {
        val backfiller = target as j4.b_2
        val indexManagerSource = backfiller.c
        val indexManager = (indexManagerSource.target as j4.f_2).b
        val processedGroups = HashSet<Any?>()
        // The budget starts at backfiller.e, and the result is the amount used. For example, with
        // e = 50 and 20 changed documents, remaining becomes 30 and 20 is returned.
        val maxDocuments = backfiller.e
        var remaining = maxDocuments
        while (true) {
            if (remaining <= 0) return maxDocuments - remaining
            L1.a_2.v(indexManager.h, "IndexManager not started")
            // The next index is taken from the head of the queue in g. The loop ends when the
            // queue is empty or the head's group was already handled in this call.
            val nextIndex = indexManager.g.peek() as k4.a_2?
            val collectionGroup: String? = nextIndex?.b
            if (collectionGroup == null || processedGroups.contains(collectionGroup)) break
            B0_2.q(1, "IndexBackfiller", "Processing collection: %s", collectionGroup)
            val groupIndexManager = (indexManagerSource.target as j4.f_2).b
            val localDocuments = (backfiller.d.target as j4.f_2).f
            val fieldIndexes = groupIndexManager.e(collectionGroup)
            L1.a_2.v(fieldIndexes.isEmpty().not(), "minOffset was called for collection without indexes")
            // The starting offset is derived from all of the group's field indexes, which must not
            // be empty.
            val existingOffset = j4.q_2.f(fieldIndexes)
            val documentCache = localDocuments.b as B0.b_2
            val parentPaths = (documentCache.d as j4.q_2).c(collectionGroup)
            val size = parentPaths.size
            val collectionPaths = ArrayList<m_2?>(size)
            val iterator = (parentPaths as List<m_2>).iterator()
            while (iterator.hasNext()) {
                val parentPath = iterator.next()
                // Each parent path is extended by the group name through f to give the collection
                // paths to read.
                collectionPaths.add(parentPath.f(collectionGroup) as m_2?)
            }
            var documents: MutableMap<Any?, Any?>
            if (collectionPaths.isEmpty()) {
                documents = Collections.EMPTY_MAP
            } else if (collectionPaths.size * 9 < 900) {
                documents = documentCache.n(collectionPaths, existingOffset, remaining, null, null, null)
            } else {
                // Batches hold 100 paths each, and the last batch is clamped by Math.min. For
                // example, 250 paths gives [0,100), [100,200) and [200,250). Each batch is limited
                // separately, so the union can exceed remaining.
                val batched = HashMap<Any?, Any?>()
                var start = 0
                while (start < collectionPaths.size) {
                    val size1 = collectionPaths.size
                    val end = start + 100
                    batched.putAll(documentCache.n(collectionPaths.subList(start, Math.min(size1, end)), existingOffset, remaining, null, null, null))
                    start = end
                }
                val keyComparator = k4.b_2.e
                // An oversized union is sorted with M2.f_2(k4.b_2.e, 4), and only the first
                // remaining entries are kept.
                if (batched.size > remaining) {
                    val sortedEntries = ArrayList(batched.entries)
                    Collections.sort(sortedEntries, M2.f_2(keyComparator, 4))
                    val limited = HashMap<Any?, Any?>()
                    documents = limited
                    for (index in 0 until remaining) {
                        limited.put(sortedEntries.get(index).key, sortedEntries.get(index).value)
                    }
                } else {
                    documents = batched
                }
            }
            // Overlays are read only while budget is left, up to remaining - documents.size. For
            // example, remaining 30 with 25 documents allows at most 5 overlays.
            val overlays: MutableMap<Any?, Any?> = if (remaining - documents.size > 0) {
                val batchId = existingOffset.c
                val limit = remaining - documents.size
                val overlayCache = localDocuments.d as B4.t_2
                val overlayMap = HashMap<Any?, Any?>()
                val lastPath = arrayOfNulls<String>(1)
                val lastDocumentId = arrayOfNulls<String>(1)
                val lastBatchId = IntArray(1)
                val tasks = q4.j()
                val persistence = overlayCache.b as w_2
                // Rows come in batch-id, path and document-id order. The row handler records the
                // last row's position in one-element arrays that it can write to.
                val query = persistence.g("SELECT overlay_mutation, largest_batch_id, collection_path, document_id  FROM document_overlays WHERE uid = ? AND collection_group = ? AND largest_batch_id > ? ORDER BY largest_batch_id, collection_path, document_id LIMIT ?")
                query.h(arrayOf<Any?>(overlayCache.c, collectionGroup, batchId, limit))
                val rowHandler = j4.n_2(overlayCache, lastBatchId, lastPath, lastDocumentId, tasks, overlayMap)
                query.t(rowHandler)
                // If any row was read, this query also loads the overlays that share the last
                // batch id and sort after the last row, so the LIMIT does not leave that batch
                // partly read.
                if (lastPath[0] != null) {
                    val nextQuery = persistence.g("SELECT overlay_mutation, largest_batch_id FROM document_overlays WHERE uid = ? AND collection_group = ? AND (collection_path > ? OR (collection_path = ? AND document_id > ?)) AND largest_batch_id = ?")
                    val args = arrayOfNulls<Any?>(6)
                    val path = lastPath[0]
                    val documentId = lastDocumentId[0]
                    val batch: Int = lastBatchId[0]
                    args[0] = overlayCache.c
                    args[1] = collectionGroup
                    args[2] = path
                    args[3] = path
                    args[4] = documentId
                    args[5] = batch
                    nextQuery.h(args)
                    val cursor: Cursor = nextQuery.T()
                    try {
                        while (true) {
                            if (!cursor.moveToNext()) break
                            overlayCache.N(tasks, overlayMap, cursor)
                        }
                    } catch (error: Throwable) {
                        try {
                            cursor.close()
                        } catch (closeError: Throwable) {
                            error.addSuppressed(closeError)
                        }
                        throw error
                    }
                    cursor.close()
                    tasks.a()
                }
                overlayMap
            } else {
                HashMap()
            }
            var largestBatchId = -1
            val overlayIterator = overlays.values.iterator()
            while (true) {
                val overlay = (if (overlayIterator.hasNext()) overlayIterator.next() else break) as l4.d_2
                // Overlays whose document is not already loaded get an entry. For o_2 mutations
                // this is the cached document from k(key), and otherwise it is k_2.f(key).
                if (documents.containsKey(overlay.b.a).not()) {
                    val mutation = overlay.b
                    val usesCachedDocument = mutation is o_2
                    val key = mutation.a
                    documents.put(key, if (usesCachedDocument) (localDocuments.b as B0.b_2).k(key) else k_2.f(key))
                }
                // This keeps the highest overlay batch id, which stays -1 when there are no
                // overlays.
                largestBatchId = Math.max(largestBatchId, overlay.a)
            }
            localDocuments.A(overlays, documents.keys)
            // The documents are combined with their overlays, and the result pairs largestBatchId
            // with the changed documents.
            val result = j4.c_2.a(largestBatchId, localDocuments.f(documents, overlays, Collections.EMPTY_SET))
            val changed = result.b
            // The changed documents are passed to groupIndexManager.i.
            groupIndexManager.i(changed)
            val changedIterator = changed.iterator()
            var newOffset = existingOffset
            while (true) {
                val candidate = if (changedIterator.hasNext()) k4.b_2.b((changedIterator.next() as Map.Entry<*, *>).value as k_2?) else break
                // The offset advances only to a changed document's offset that compares greater
                // than the current one. If there are no changes, it stays at existingOffset.
                if (candidate.a(newOffset) > 0) newOffset = candidate
            }
            val logArgs = arrayOfNulls<Any?>(1)
            val readTime = newOffset.a
            val resultBatchId = result.a
            val existingBatchId = existingOffset.c
            // The batch id never moves backwards. For example, a result of -1 with no overlays and
            // an existing id of 7 keeps 7.
            val max = Math.max(resultBatchId, existingBatchId)
            val documentKey = newOffset.b
            val updatedOffset = k4.b_2(readTime, documentKey, max)
            logArgs[0] = updatedOffset
            B0_2.q(1, "IndexBackfiller", "Updating offset: %s", *logArgs)
            L1.a_2.v(groupIndexManager.h, "IndexManager not started")
            // The sequence number grows once per group, and every index of the group is stored
            // with the same value.
            groupIndexManager.j += 1
            val indexIterator = groupIndexManager.e(collectionGroup).iterator()
            while (indexIterator.hasNext()) {
                val row = arrayOfNulls<Any?>(7)
                val fieldIndex = indexIterator.next() as k4.a_2
                val indexId = fieldIndex.a
                val sequenceNumber = groupIndexManager.j
                val indexState = k4.c_2(sequenceNumber, updatedOffset)
                val segments = fieldIndex.c
                val group = fieldIndex.b
                // Each field index is rebuilt with the new state before it is passed to h.
                val updatedIndex = k4.a_2(indexId, group, segments, indexState)
                row[0] = fieldIndex.a
                val updatedSequence = groupIndexManager.j
                val version = updatedOffset.a
                val seconds = version.a.a
                val nanos = version.a.b
                val encodedKey = H.c_2.q(updatedOffset.b.a)
                val largestBatch = updatedOffset.c
                row[1] = groupIndexManager.c
                row[2] = updatedSequence
                row[3] = seconds
                row[4] = nanos
                row[5] = encodedKey
                row[6] = largestBatch
                // Row values follow the column order, with groupIndexManager.c in the uid column
                // and the document key encoded by H.c_2.q.
                groupIndexManager.a_3.b("REPLACE INTO index_state (index_id, uid,  sequence_number, read_time_seconds, read_time_nanos, document_key, largest_batch_id) VALUES(?, ?, ?, ?, ?, ?, ?)", row)
                groupIndexManager.h(updatedIndex)
            }
            // A group with no changes leaves the budget as it is, but it is still marked as
            // processed, so the queue check can end the loop.
            remaining -= changed.size()
            processedGroups.add(collectionGroup)
        }
        return maxDocuments - remaining
    }

    /**
     * A successful task yields (true, null) and a failed one yields (false, exception). Kind 1
     * targets a SignInCallback, and kind 2 and all other kinds target an AuthToastCallback.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            1 -> {
                if (task.isSuccessful) (target as SignInCallback).invoke(true, null) else (target as SignInCallback).invoke(false, task.exception)
            }
            2 -> {
                if (task.isSuccessful) (target as AuthToastCallback).invoke(true, null) else (target as AuthToastCallback).invoke(false, task.exception)
            }
            else -> {
                if (task.isSuccessful) (target as AuthToastCallback).invoke(true, null) else (target as AuthToastCallback).invoke(false, task.exception)
            }
        }
    }

    override fun onFailure(error: Exception) {
        // The exception is wrapped by p2.e_2.n, and h_2.a then extracts the cause. If that cause
        // is null, nothing is logged and the loader callback is not called.
        val failure = p2.e_2.n(error)
        val loader = target as BackupPayloadLoader
        val onResult = loader.callback
        val cause = h_2.a(failure)
        if (cause != null) {
            Log.e("CloudSyncRuntime", "loadBackupPayload statistics chunks failed", cause)
            CydevexPrefs.appendLog(loader.context, "CloudSyncRuntime", "Loading cloud statistics failed", cause)
            // The loader is told the load failed, with the cause's localized message and a null
            // payload.
            onResult(false, cause.localizedMessage, null)
        }
    }

    override fun onSuccess(o: Any?) {
        // Several kinds share a handler type, such as 0 and 11 or 6 and 14. Any kind not listed is
        // treated as a CloudBackupListLoader receiving a QuerySnapshot.
        when (kind) {
            0 -> (target as ReceiverLambda).invoke(o)
            6 -> (target as ListCallback).invoke(o)
            9 -> (target as SignInCallbackHolder).invoke(o)
            10 -> (target as RecentBackupsCollector).invoke(o as com.google.firebase.firestore.DocumentSnapshot)
            11 -> (target as ReceiverLambda).invoke(o)
            12 -> (target as SupportReportSender).invoke(o)
            13 -> (target as BackupPayloadLoader).invoke(o as com.google.firebase.firestore.DocumentSnapshot)
            14 -> (target as ListCallback).invoke(o)
            15 -> (target as CallbackAdapter).invoke(o)
            16 -> (target as SignInCallbackHolder).invoke(o)
            17 -> (target as SupportReportSender).invoke(o)
            18 -> (target as CallbackAdapter).invoke(o)
            19 -> (target as CloudResultHandler).invoke(o)
            else -> (target as CloudBackupListLoader).invoke(o as com.google.firebase.firestore.QuerySnapshot)
        }
    }

    override fun then(task: Task<Any?>): f4.g_2 {
        // The result is not used, but getResult() throws if the task failed or has not completed,
        // so the failure propagates instead of target being returned.
        task.getResult()
        return target as f4.g_2
    }
}
