/*
 * Runs one deferred step picked by an action code. The constructor stores the code plus two
 * untyped slots, and run() casts target and payload to the types that case expects, so a
 * mismatched pair fails with ClassCastException only when the runnable executes. The cases cover
 * NFC write screen updates, bottom navigation and dropdown updates on the main screen, one-shot
 * and queued providers, thread setup, callable completion, forwarding of credential results,
 * wrappers that schedule the next step, a Firestore user switch and target reference updates. No
 * state is kept between runs, and each run() performs only the step for its code.
 */
package app.support

import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import android.nfc.Tag
import android.os.Process
import android.os.StrictMode
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity
import at.solmerel.cydevex.lite.platform.tile.NfcWriteTileService
import at.solmerel.cydevex.lite.ui.MainActivity

import auth.User
import app.cydevex.util2.CydevexHelpers
import collection.ImmutableSortedSet
import components.DeferredProvider
import components.DeferredQueue
import concurrent.FutureUpdater
import core.FirestoreClient
import credentialerrors.CredentialExceptionUnsupported
import credentialerrors.CredentialRequestError
import credentials.Result
import credentials.ResultCallback
import delivery.Priority
import errors.ErrorCode
import errors.FirestoreException
import executors.FutureNode
import executors.PriorityTask
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import futures.Completer
import inject.ProviderResult
import app.runner.DocumentChange
import app.runner.IndexEntry
import app.runner.IndexManager
import local.StartupTask
import app.runner.TargetData
import logging.Logger
import model.DocumentKey
import mutation.Mutation
import mutation.MutationBatch
import reports.ServiceWorker
import requests.ResultHolder
import runtime.PriorityTransport
import runtime.TransportRuntime
import app.cydevex.util.AppLocaleStore
import sessions.ResultHolderStore
import settings.SettingsStore

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.firebase_auth_api.k3_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.E
import com.google.android.material.button.H_3
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.C_2
import com.google.android.material.datepicker.y_2

import kotlin.jvm.internal.t_2

import kotlinx.coroutines.launch

import java.util.Arrays
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

/**
 * Runnable that performs one of several deferred actions, selected by [action],
 * on the given [target] with the given [payload].
 */
class TaskDispatcher(
    val action: Int,
    val target: Any?,
    val payload: Any?,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.action) {
            0 -> {
                val tag = this.payload as Tag
                val activity = this.target as NfcWriteWaitingActivity
                // Guards against a second tag and against a closing screen. tagHandled is set
                // before the job is launched, so a later dispatch for the same activity returns
                // here and only one TagProcessingJob is started.
                if (activity.isFinishing || activity.isDestroyed || activity.tagHandled) return
                activity.tagHandled = true
                activity.tvTitle.text = activity.getString(2131952647)
                activity.tvHint.text = activity.getString(2131952600)
                activity.progress.setIndeterminate(true)
                // The job runs in the activity's lifecycleScope, so it is cancelled when the
                // activity is destroyed.
                activity.lifecycleScope.launch(block = TagProcessingJob(activity, tag, null))
            }
            1 -> {
                val intent = Intent()
                // The result is returned as RESULT_CANCELED, with the payload string
                // under "result", which may be null.
                intent.putExtra("result", payload as String?)
                (target as NfcWriteWaitingActivity).setResult(Activity.RESULT_CANCELED, intent)
                (target as NfcWriteWaitingActivity).finish()
            }
            2 -> {
                (target as NfcWriteTileService).deliverIntent(payload as Intent?)
            }
            3 -> {
                val activity = this.target as MainActivity
                // The pending flag is cleared even when the activity is not resumed, so a later
                // request can schedule a new update. The bottom navigation itself is only touched
                // while the activity is at least RESUMED.
                activity.bottomNavUpdatePending = false
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    val bottomNav = payload as BottomNavigationView
                    // Without window focus, the update is handed to updateBottomNavOnFocus instead
                    // of being applied now.
                    if (!activity.hasWindowFocus()) {
                        activity.updateBottomNavOnFocus(bottomNav)
                    } else {
                        activity.updateBottomNav(bottomNav, 0)
                    }
                }
            }
            4 -> {
                // A view with no window token is not attached to a window, so a popup anchored to
                // it would have no window to attach to. The step also returns when the activity is
                // finishing or destroyed.
                if ((target as View).windowToken == null) return
                val activity = payload as MainActivity
                if (activity.isFinishing || activity.isDestroyed) return
                activity.profileDropdown.showDropDown()
            }
            5 -> {
                val provider = this.target as DeferredProvider
                val result = payload as ProviderResult<Any?>
                // The provider accepts a result once. Any delegate other than EMPTY_PROVIDER means
                // a result was already set, so a second call throws IllegalStateException.
                if (provider.delegate !== DeferredProvider.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Reading and clearing the handler and setting the delegate happen in one
                // synchronized block on the provider. The listener is notified after the lock is
                // released.
                val listener = synchronized(provider) {
                    val l = provider.handler
                    provider.handler = null
                    provider.delegate = result
                    l
                }

                listener!!.onProvided(result)
            }
            6 -> {
                val queue = this.target as DeferredQueue
                val result = payload as ProviderResult<Any?>

                // While the queue's values list is null, the raw result is buffered in pending.
                // Once values exists, the result is unwrapped with get() and appended directly.
                // Both branches run under the queue's lock.
                synchronized(queue) {
                    val values = queue.values
                    if (values == null) {
                        queue.pending.add(result)
                    } else {
                        values.add(result.get())
                    }
                }
            }
            7 -> {
                val task = this.target as PriorityTask

                // The priority and the StrictMode policy are applied to the current thread before
                // the wrapped runnable runs, so they are in effect for its code. A null
                // threadPolicy leaves the thread's existing policy unchanged.
                Process.setThreadPriority(task.priority)

                val threadPolicy = task.threadPolicy

                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (this.payload as Runnable).run()
            }
            8 -> {
                val callable = this.target as Callable<*>
                val completer = this.payload as Completer<*>
                try {
                    val callableResult = callable.call()

                    val futureNode = completer.future as FutureNode<*>

                    // A null result is stored as the sentinel value
                    val resultOrNull = callableResult ?: FutureUpdater.NULL

                    // casValue succeeds only while the node's value is still null. A node that
                    // already holds a value keeps it, and complete() is skipped. This is why a
                    // null result must be swapped for the sentinel above: otherwise it would be
                    // indistinguishable from an unset value.
                    if (FutureUpdater.atomicHelper.casValue(
                            futureNode,
                            null,
                            resultOrNull
                        )
                    ) {
                        FutureUpdater.complete(futureNode)
                    }
                } catch (e: Exception) {
                    // Any Exception from call(), and any failure from the completion step, is
                    // passed to the completer instead of leaving run(). Errors are not caught
                    // here.
                    completer.setException(e)
                }
            }
            9 -> {
                (target as FontRequestCallback).onTypefaceRetrieved(payload as Typeface)
            }
            10 -> {
                val runnable = this.target as Runnable
                val localeStore = this.payload as AppLocaleStore
                // The finally block makes sure the store's next step is scheduled even when the
                // runnable throws. The exception still propagates out of run().
                try {
                    runnable.run()
                } finally {
                    localeStore.scheduleNext()
                }
            }
            11 -> {
                val runnable = this.payload as Runnable
                val materialB = this.target as MaterialButton
                // The runnable runs first. Restoring the saved params and requesting layout happen
                // after it.
                runnable.run()
                // Restore the saved layout params, if any
                val layoutParams = materialB.H_3
                if (layoutParams != null) {
                    materialB.setLayoutParams(layoutParams)
                    // Clearing the saved params means a later run of this case only calls
                    // requestLayout.
                    materialB.H_3 = null
                    materialB.E = -2.1474836E9f
                }
                materialB.requestLayout()
            }
            12 -> {
                (target as SettingsStore).setFlag(
                    payload as String?,
                    false
                )
            }
            13 -> {
                val serviceWorker = target as ServiceWorker
                // Any exception from building the prioritized transport or from the upload is
                // swallowed. This way the latch below is always counted down, and a thread waiting
                // on it is released even when the upload fails.
                try {
                    val transport = (serviceWorker.transport.context as PriorityTransport).withPriority(
                        Priority.HIGHEST
                    )
                    TransportRuntime.getInstance().uploader.upload(
                        transport,
                        1
                    )
                } catch (e: Exception) {
                }
                val countDownLatch = this.payload as CountDownLatch

                countDownLatch.countDown()
            }
            14 -> {
                (this.target as JobInfoSchedulerService).jobFinished(
                    this.payload as JobParameters?,
                    false
                )
            }
            // Cases 15 to 26 only forward the payload to a result callback: either the target
            // itself, or the callback returned by its callback(). They differ in the payload type
            // expected and in whether onError or onResult is called. A wrong payload type throws
            // ClassCastException before any callback is reached.
            15 -> {
                (this.target as ResultCallback<Any>).onError(payload as Exception?)
            }
            16 -> {
                (this.target as ResultCallback<Any>).onError((this.payload as t_2).a)
            }
            17 -> {
                val watcher = this.target as y_2
                val inputTextLayout = watcher.a

                val context = inputTextLayout.context
                val string = context.getString(2131952507)
                // The error text is built from three lines. The second line has the payload text
                // inserted, and the third has the date from C_2.d() formatted with watcher.c.
                // Spaces in both inserted values become non-breaking spaces, so neither value is
                // split across lines.
                val format =
                    String.format(context.getString(2131952509), (this.payload as String).replace(' ', Typography.nbsp))
                val string2 = context.getString(2131952508)
                val value: Long = C_2.d().timeInMillis

                inputTextLayout.error =
                    "$string\n$format\n" + String.format(
                        string2,
                        watcher.c.format(
                            Date(value)
                        ).replace(' ', Typography.nbsp),
                    )
                watcher.a()
            }
            18 -> {
                (this.target as ResultCallback<Any>).onError(
                    this.payload
                )
            }
            19 -> {
                (this.target as ResultCallback<Any>).onResult(
                    this.payload as Result
                )
            }
            20 -> {
                (this.target as ResultHolder<Any>).callback().onError(
                    this.payload as CredentialRequestError
                )
            }
            21 -> {
                (this.target as ResultHolder<Any>).callback().onResult(
                    this.payload as Result
                )
            }
            22 -> {
                (this.target as ResultHolder<Any>).callback().onError(
                    (this.payload as t_2).a
                )
            }
            23 -> {
                (target as ResultHolderStore<Any>).callback().onError(
                    this.payload as CredentialRequestError
                )
            }
            24 -> {
                (this.target as ResultHolderStore<Any>).callback().onError(
                    (payload as t_2).a
                )
            }
            25 -> {
                (this.target as ResultHolderStore<Any>).callback().onResult(
                    payload as Result
                )
            }
            26 -> {
                (this.target as ResultHolderStore<Any>).callback().onError(
                    payload as CredentialExceptionUnsupported
                )
            }
            27 -> {
                val runnable = this.payload as Runnable
                // Same as case 10, with the roles of target and payload swapped.
                val localeStore = this.target as AppLocaleStore
                try {
                    runnable.run()
                } finally {
                    localeStore.scheduleNext()
                }
            }
            28 -> {
                val client = this.target as FirestoreClient
                CydevexHelpers.checkWithMessage(client.syncEngine != null, "SyncEngine not yet initialized")
                val user = this.payload as User
                Logger.log(1, "FirestoreClient", "Credential changed. Current user: %s", user.uid)
                val syncEngine = client.syncEngine
                // The users are compared before currentUser is overwritten. The user-switch work
                // below runs only when the user actually changed, while the network restart
                // further down runs in either case.
                val sameUser = syncEngine.currentUser.equals(user)
                syncEngine.currentUser = user
                if (!sameUser) {
                    // Pending write callbacks belong to the previous user
                    val callbacks = syncEngine.pendingWritesCallbacks
                    // Every waiting task of every entry is failed with CANCELLED, and the map is
                    // then cleared. None of these tasks is left waiting for writes made under the
                    // new user.
                    for (entry in callbacks.entries) {
                        for (source in entry.value as List<TaskCompletionSource<*>>) {
                            source.setException(
                                FirestoreException(
                                    "'waitForPendingWrites' task is cancelled due to User change.",
                                    ErrorCode.CANCELLED
                                )
                            )
                        }
                    }
                    callbacks.clear()
                    val localStore = syncEngine.localStore
                    // Batches are read both before switchUser and after the two startup tasks run,
                    // so the pending mutations of both the old user and the new user are known.
                    val oldBatches = localStore.mutationQueue.allBatches()
                    localStore.switchUser(user)
                    val persistence = localStore.persistence
                    persistence.runTask("Start IndexManager", StartupTask(localStore, 0))
                    persistence.runTask("Start MutationQueue", StartupTask(localStore, 1))
                    val newBatches = localStore.mutationQueue.allBatches()
                    // Collect the keys touched by the batches of both users
                    var changedKeys = DocumentKey.EMPTY_SET
                    for (batches in Arrays.asList(oldBatches, newBatches)) {
                        for (batch in batches) {
                            for (mutation in (batch as MutationBatch).mutations as List<Mutation>) {
                                changedKeys = changedKeys.insert(mutation.key)
                            }
                        }
                    }
                    // Each key is collected once from both users' batches. For example, old
                    // batches touching keys a and b and new ones touching b and c give changedKeys
                    // {a, b, c}. Each insert returns a new set, which is assigned back to
                    // changedKeys.
                    syncEngine.emitNewSnapshots(localStore.localDocuments.getDocuments(changedKeys), null)
                }
                val remoteStore = syncEngine.remoteStore
                // Streams are restarted for any credential change, whether or not the user is the
                // same, but only when the remote store can use the network.
                if (remoteStore.canUseNetwork) {
                    Logger.log(1, "RemoteStore", "Restarting streams for new credential.")
                    remoteStore.restartNetwork()
                }
            }
            else -> {
                // Each added key is paired with its targetId and inserted into both references.b
                // and references.c. Each removed key is first reported to the reference delegate,
                // and all of those reports happen before any removed entry is taken out of the two
                // sets.
                val changes = this.payload as ArrayList<DocumentChange>
                val localStore = this.target as IndexManager
                for (call in changes) {
                    val targetId = call.targetId
                    val references: k3_2 = localStore.references
                    for (indexEntry in call.added) {
                        val indexEntry2 = IndexEntry(indexEntry, targetId)
                        references.b =
                            (references.b as ImmutableSortedSet<IndexEntry>).insert(
                                indexEntry2
                            )
                        references.c =
                            (references.c as ImmutableSortedSet<IndexEntry>).insert(
                                indexEntry2
                            )
                    }
                    val removed = call.removed
                    for (indexEntry in removed) {
                        localStore.persistence.referenceDelegate().onReferenceRemoved(indexEntry)
                    }
                    for (indexEntry in removed) {
                        val indexEntry2 = IndexEntry(indexEntry, targetId)
                        references.b =
                            (references.b as ImmutableSortedSet<IndexEntry>).remove(
                                indexEntry2
                            )
                        references.c =
                            (references.c as ImmutableSortedSet<IndexEntry>).remove(
                                indexEntry2
                            )
                    }
                    // Changes from cache stop here. Only changes not from cache go on to update
                    // the stored target data.
                    if (call.fromCache) {
                        continue
                    }
                    val targets = localStore.targets
                    val targetData = targets.get(targetId) as TargetData?
                    CydevexHelpers.checkWithMessage(
                        targetData != null,
                        "Can't set limbo-free snapshot version for unknown target: $targetId",
                    )
                    val targetData2 = targetData!!
                    val snapshotVersion = targetData2.snapshotVersion
                    // The copy keeps every field of the existing target data but passes its
                    // snapshotVersion in both version positions. It then replaces the entry for
                    // this targetId in the targets map.
                    val targetData3 = TargetData(
                        targetData2.target,
                        targetData2.targetId,
                        targetData2.sequenceNumber,
                        targetData2.purpose,
                        snapshotVersion,
                        snapshotVersion,
                        targetData2.resumeToken,
                        targetData2.expectedCount,
                    )
                    targets.put(targetId, targetData3)
                    // The new data is written to the target cache only when
                    // shouldPersistTargetData returns true. Otherwise only the targets map holds
                    // it.
                    if (!IndexManager.shouldPersistTargetData(targetData2, targetData3, null)) {
                        continue
                    }
                    localStore.targetCache.updateTargetData(targetData3)
                }
            }
        }
    }
}
