/*
 * Runs one of three background jobs chosen by kind, reading its inputs from target, arg and extra,
 * which each branch casts to the types it needs, so a mismatched kind and objects fail with a
 * ClassCastException when run. Kind 0 launches the blocker screen and posts a delayed follow-up.
 * Kind 1 writes a batch of mutations locally and files a completion source for it. Kind 2
 * allocates and persists a listen target. Any other kind loads emoji font metadata on the supplied
 * executor.
 */
package app.dispatch

import app.cydevex.support.CydevexHelpers
import app.list.SwitchableAction
import android.content.Context
import android.os.Handler
import at.solmerel.cydevex.lite.blocking.CydevexAccessibilityService
import com.google.android.gms.internal.firebase_auth_api.k3_2
import com.google.android.gms.tasks.TaskCompletionSource
import emoji.FontMetadataLoader
import emoji.LoadCallbackForwarder
import emoji.MetadataLoader
import emojiconfig.EmojiConfigFactory
import ids.TargetIdSequence
import loading.LoaderCallback
import local.LocalCache
import local.TargetPurpose
import local.TargetRecord
import local.TargetRegistration
import local.WriteResult
import mutation.WriteOp
import query.QueryTarget
import runnables.ForwardingRunnable
import sync.SyncClient
import tasks.LocalWriteTask
import time.TimePoint
import ui.EmojiLoaderHost
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ThreadPoolExecutor

public class BackgroundTask(
    val target: Any?,
    val arg: Any?,
    val extra: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val self = target as k3_2
                val packageName = arg as String
                val foregroundApp = extra as String

                // A failure to start the blocker activity is swallowed, so the delayed follow-up
                // below is still posted whether or not the launch succeeded.
                runCatching {
                    val context = self.b as CydevexAccessibilityService
                    CydevexHelpers.startBlockerActivity(context, packageName, foregroundApp)
                }

                val exec = SwitchableAction(5, self, packageName)
                val change = ForwardingRunnable(exec, 19)
                val handler = self.c as Handler
                // The follow-up runs 220 ms later on the handler taken from self.c.
                handler.postDelayed(change, 220L)
            }

            1 -> {
                val rVar = target as SyncClient
                val m0 = arg as List<*>
                val uVar2 = extra as TaskCompletionSource<*>

                rVar.syncManager.requireCallback("writeMutations")
                val k1 = rVar.syncManager
                val k: LocalCache = k1.localCache
                val d = Date()
                val a = TimePoint(d)
                // Collects the key of each mutation into a set, so a key touched by several
                // mutations appears once, while the full mutation list is passed on unchanged next
                // to it.
                val fieldValuesCopy = HashSet<Any?>()
                val iteratorMutations = m0.iterator()
                while (iteratorMutations.hasNext()) {
                    val w1 = iteratorMutations.next() as WriteOp
                    fieldValuesCopy.add(w1.key)
                }
                val eVar = LocalWriteTask(k, fieldValuesCopy, m0, a)
                // The local write runs inside one persistence transaction, and its result supplies
                // both the batch id and the changes emitted below.
                val wVar2 = k.persistence.runInTransaction("Locally write mutations", eVar) as WriteResult
                val wVar3 = wVar2.batchId
                val sDurations = k1.userCallbacks

                // Callbacks are grouped per user; create the user's map on first write
                var mapTasks: MutableMap<Any?, Any?>? =
                    sDurations.get(k1.currentUser) as MutableMap<Any?, Any?>?
                if (mapTasks == null) {
                    val hashMap = HashMap<Any?, Any?>()
                    sDurations.put(k1.currentUser, hashMap)
                    mapTasks = hashMap
                }
                // The completion source is stored under the batch id in the current user's map and
                // is not completed here, so it can later be looked up by that id.
                mapTasks!!.put(wVar3, uVar2)

                k1.emitChanges(wVar2.changes, null)
                val l = k1.remote
                // Changes are emitted with null as the second argument before pumpWrites is called
                // on the remote component.
                l.pumpWrites()
            }

            2 -> {
                val k: LocalCache = target as LocalCache
                val dVar2 = arg as TargetRegistration
                val dVar = extra as QueryTarget

                val l0: TargetIdSequence = k.targetIds
                // Ids advance by 2: with nextId 4 the new target gets 4 and nextId becomes 6.
                val l = l0.nextId
                l0.nextId = 2 + l

                dVar2.targetId = l

                // The record is stamped with the current sequence number and the LISTEN purpose.
                val a: Long = k.persistence.sequenceTracker().currentSequence()
                val x = TargetPurpose.LISTEN
                val cVar = TargetRecord(dVar, l, a, x)
                dVar2.record = cVar

                val i = k.targetStore
                i.save(cVar)

                // The highest target id and the last sequence number are kept as running maxima.
                // With a highest id of 6, a new id of 8 sets it to 8, while a new id of 4 leaves
                // it at 6.
                val i2 = i.highestTargetId
                val l3 = cVar.targetId
                val l2 = i2
                if (l3 > l2) {
                    i.highestTargetId = l3
                }

                val l4 = i.lastSequenceNumber
                val l5 = cVar.sequenceNumber
                if (l5 > l4) {
                    i.lastSequenceNumber = l5
                }

                // The count rises by one per call, and writeMetadata then persists all three
                // updated fields after the record was saved.
                i.targetCount = i.targetCount + 1

                i.writeMetadata()
            }

            else -> {
                val sharedExecutor = target as EmojiLoaderHost
                val completableFuture = arg as LoaderCallback
                val threadPoolExecutor = extra as ThreadPoolExecutor
                try {
                    val context = sharedExecutor.context as Context
                    // A null factory result becomes a RuntimeException, which the catch below
                    // turns into a failure callback.
                    val locator = EmojiConfigFactory.create(context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val oVar = locator.metadataLoader as FontMetadataLoader
                    // The executor is set under the loader's lock before load is called, so
                    // loading uses the supplied pool.
                    synchronized(oVar.lock) {
                        oVar.executor = threadPoolExecutor
                    }
                    val eVar = locator.metadataLoader as MetadataLoader
                    val lVar = LoadCallbackForwarder(completableFuture, threadPoolExecutor)
                    eVar.load(lVar)
                } catch (th: Throwable) {
                    // Any throwable from the lookup, the casts or the load reports failure and
                    // shuts the executor down; the success path does not shut it down here.
                    completableFuture.onFailed(th)
                    threadPoolExecutor.shutdown()
                }
            }
        }
    }
}
