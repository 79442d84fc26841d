/*
 * Runs one of many unrelated small jobs, chosen by taskId, against target after casting it to the
 * type that id expects. Callers build it with a target and an id, or through the secondary
 * constructors that fix the id, then hand it to a handler or executor. Two branches post the same
 * instance again: the scroll step through postOnAnimation on every frame, and the heartbeat
 * through the service's main handler every 1000 ms. Each of these loops keeps going until its own
 * stop condition. The task holds no state beyond target and taskId, so all progress lives in the
 * target objects.
 */
package app.cydevex.tasks

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import at.solmerel.cydevex.lite.blocking.CydevexAccessibilityService

import auth.SignOutHolder

import com.google.android.material.bottomsheet.BottomSheetBehavior

import common.AnimatorHolder
import common.BackoffHolder

import connection.Connection
import connection.Pump
import connection.SyncTask

import com.google.android.gms.common.api.internal.GmsClientRef
import dialog.DialogBuilder
import dialog.DialogDefaults
import dialog.DialogHolder
import dialog.DialogKey

import drag.StateHelper

import fragment.FragmentHelper

import app.cydevex.mode.SwitchModeManager

import rpc.CallStatus
import rpc.Worker

import scroll.ScrollAnimator
import scroll.ScrollHolder

import sheet.SheetHolder

import status.StatusResult

import stream.DataBuffer
import stream.WriteTimeoutSink

import trace.TraceState
import trace.Tracer

import transport.Backoff
import transport.ChannelHolder
import transport.Counter
import transport.Loader
import transport.LoaderTask
import transport.Prober
import transport.Retry
import transport.ServiceHolder
import transport.SubchannelHolder
import transport.SubchannelImpl
import transport.SubchannelTask
import transport.Transport
import transport.TransportHolder
import transport.TransportListener
import transport.UsageSummary
import transport.ValueHolder
import transport.Wrapper

import app.usage2.StatsArchiveSync

import app.cydevex.util.CydevexHelpers as SwitchlyHelpers

import java.io.IOException
import java.net.Socket
import java.util.logging.Level

/**
 * A single Runnable that dispatches on taskId. target must be the type that id casts to, or a
 * ClassCastException is thrown. Any id not listed, negative ids included, runs the heartbeat
 * branch and casts target to CydevexAccessibilityService.
 */
class DispatchTask(@JvmField val target: Any?, @JvmField val taskId: Int) : Runnable {

    /**
     * The owner argument is not stored; only client becomes target, and the id is fixed at 28, so
     * run() takes the branch for 28 whatever client holds.
     */
    constructor(owner: com.google.android.gms.common.api.internal.m_2, client: GmsClientRef?) : this(client, 28)

    /**
     * Fixes the id at 25, so run() calls a() on this target.
     */
    constructor(target: com.google.android.gms.common.api.internal.n_2) : this(target, 25)

    /**
     * Fixes the id at 27, so run() takes the branch that builds a StatusResult with code 4.
     */
    constructor(target: com.google.android.gms.common.api.internal.v_2) : this(target, 27)

    override fun run() {
        when (taskId) {
            0 -> (target as Presenter).refresh()
            1 -> {
                val container = (target as ContainerHolder).container
                container.focusableViewAvailable(container)
            }
            2 -> (target as Pollable).poll()
            3 -> {
                // Fades the animator back to 0. In state 1 the running animation is cancelled
                // first; state 2 skips the cancel; any other state returns without changes.
                val animatorHolder: AnimatorHolder = target as AnimatorHolder
                val state: Int = animatorHolder.state
                val valueAnimator: ValueAnimator = animatorHolder.animator
                if (state != 1) {
                    if (state != 2) {
                        return
                    }
                } else {
                    valueAnimator.cancel()
                }
                // The state is set to 3 before restarting. For example, state 2 with animatedValue
                // 0.7 animates from 0.7 down to 0 over 500 ms. The cast to Float requires a
                // float-valued animator.
                animatorHolder.state = 3
                valueAnimator.setFloatValues(valueAnimator.animatedValue as Float, 0.0f)
                valueAnimator.setDuration(500L)
                valueAnimator.start()
            }
            // checkForGaps is not public, so it is looked up by reflection and made accessible on
            // every run before being invoked on the layout manager.
            4 -> StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps").apply { isAccessible = true }.invoke(target as StaggeredGridLayoutManager)
            5 -> {
                val dialogHolder: DialogHolder = target as DialogHolder
                val dialogBuilder: DialogBuilder = dialogHolder.builder
                // The builder is cleared with reset(0) before the default key is stored at 24.
                // show receives that same key, so the put must happen before show.
                dialogBuilder.reset(0)
                val key: DialogKey = DialogDefaults.KEY
                dialogBuilder.put(24, key)
                dialogHolder.show(key)
            }
            6 -> {
                val sheetHolder: SheetHolder = target as SheetHolder
                // pending is cleared first, so that schedule() below can mark the sheet as pending
                // again.
                sheetHolder.pending = false
                val bottomSheetBehavior: BottomSheetBehavior<*> = sheetHolder.sheet as BottomSheetBehavior<*>
                val stateHelper: StateHelper? = StateHelper.of(bottomSheetBehavior)
                // If a helper exists and reports active, the saved state is re-scheduled rather
                // than applied. Otherwise the saved state is forced only while the sheet is still
                // settling, and any other sheet state is left alone.
                if (stateHelper != null && stateHelper.isActive()) {
                    sheetHolder.schedule(sheetHolder.state)
                } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_SETTLING) {
                    bottomSheetBehavior.state = sheetHolder.state
                }
            }
            7 -> {
                val syncTask: SyncTask = target as SyncTask
                // The counter update runs inside a trace scope; any failure is handed to the task.
                try {
                    Tracer.start()
                    val traceState: TraceState
                    try {
                        traceState = Tracer.state
                        traceState.javaClass
                        val counter: Counter = syncTask.counter
                        // The counter is increased by one and flushed only while it is not done,
                        // so a finished counter is never bumped.
                        if (!counter.isDone()) {
                            counter.count += 1L
                            counter.flush()
                        }
                    } catch (e: Throwable) {
                        // If reading the trace state fails as well, that error is attached as
                        // suppressed, so the original failure is the one rethrown.
                        try {
                            Tracer.state.javaClass
                        } catch (th2: Throwable) {
                            e.addSuppressed(th2)
                        }
                        throw e
                    }
                    traceState.javaClass
                } catch (th3: Throwable) {
                    // Any Throwable, including one from Tracer.start, is passed to fail() here, so
                    // none escapes run().
                    syncTask.fail(th3)
                }
            }
            8 -> (target as ChannelHolder).channel.reset()
            9 -> (target as ServiceHolder).service.stop()
            10 -> {
                val subchannelImpl: SubchannelImpl = (target as SubchannelHolder).channel as SubchannelImpl
                val transportListener: TransportListener = subchannelImpl.listener
                // The listener is captured before both fields are nulled. The subchannel therefore
                // no longer refers to the transport or listener by the time the listener is failed
                // with UNAVAILABLE.
                subchannelImpl.transport = null
                subchannelImpl.listener = null
                transportListener.fail(
                    CallStatus.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change")
                )
            }
            11 -> ((target as ValueHolder).value as Transport).shutdown()
            12 -> {
                val usageSummary: UsageSummary = target as UsageSummary
                val transport: Transport = usageSummary.transport
                // The pending work is always cancelled; the scheduler runs again only if the
                // transport is still active.
                transport.pending.cancel()
                if (transport.active) {
                    transport.scheduler.run()
                }
            }
            13 -> {
                val subchannel: SubchannelImpl = (target as TransportHolder).subchannel
                val status: CallStatus = Transport.CLOSED_STATUS
                // The closed status is delivered by a SubchannelTask with id 0 on the subchannel's
                // executor, not inline on this thread.
                val subchannelTask = SubchannelTask(subchannel, status, 0)
                subchannel.executor.execute(subchannelTask)
            }
            14 -> {
                val retry: Retry = target as Retry
                // pending is cleared so a later retry can be scheduled; the retry restarts only
                // while its timer is running.
                retry.pending = null
                if (retry.timer.isRunning()) {
                    retry.start()
                }
            }
            15 -> ((target as Wrapper).inner as Worker).drain()
            16 -> {
                val loader: Loader = target as Loader
                // Once the loader is cancelled, the callback is skipped.
                if (!loader.cancelled) {
                    loader.callback.fire()
                }
            }
            17 -> {
                val loaderTask: LoaderTask = target as LoaderTask
                (loaderTask.holder.loader as Loader).register(loaderTask.data)
            }
            18 -> (target as Prober).probe()
            19 -> {
                val pump: Pump = target as Pump
                val connection: Connection = pump.connection
                // Flushes any buffered bytes, closes the sink, then closes the socket, each in its
                // own try. For example, if the write throws, fail(e) is called and the sink and
                // socket closes are still attempted. Each IOException is reported separately, so
                // fail() can be called up to three times.
                try {
                    val writeTimeoutSink: WriteTimeoutSink? = pump.sink
                    if (writeTimeoutSink != null) {
                        val buffer: DataBuffer = pump.buffer
                        val size: Long = buffer.size
                        // An empty buffer (size 0) is not written, and the close steps still run.
                        if (size > 0) {
                            writeTimeoutSink.write(buffer, size)
                        }
                    }
                } catch (e: IOException) {
                    connection.fail(e)
                }
                try {
                    val writeTimeoutSink2: WriteTimeoutSink? = pump.sink
                    if (writeTimeoutSink2 != null) {
                        writeTimeoutSink2.close()
                    }
                } catch (e2: IOException) {
                    connection.fail(e2)
                }
                try {
                    val socket: Socket? = pump.socket
                    socket?.close()
                } catch (e3: IOException) {
                    connection.fail(e3)
                }
            }
            20 -> {
                val backoffHolder: BackoffHolder = target as BackoffHolder
                val expected: Long = backoffHolder.expected
                // Doubles expected, for example 100 to 200. If expected * 2 overflows to a
                // negative number, or expected is negative (-5 gives -10), max keeps expected
                // unchanged.
                val max: Long = Math.max(expected * 2, expected)
                val backoff: Backoff = backoffHolder.backoff as Backoff
                // The compare-and-set succeeds only if the value still equals expected. When two
                // runs start from the same value it is raised once, and only the successful run
                // logs.
                if (backoff.value.compareAndSet(expected, max)) {
                    Backoff.LOGGER.log(
                        Level.WARNING,
                        "Increased {0} to {1}",
                        arrayOf(
                            backoff.name,
                            java.lang.Long.valueOf(max)
                        )
                    )
                }
            }
            21 -> {
                val connection: Connection = target as Connection
                // The flush task is queued on the executor first; then, under the lock, the stream
                // limit is lifted to Integer.MAX_VALUE and the connection flushed.
                connection.executor.execute(connection.flushTask)
                synchronized(connection.lock) {
                    connection.maxStreams = Integer.MAX_VALUE
                    connection.flush()
                }
            }
            22 -> {
                // Scrolls one step and re-posts itself each animation frame until the scroll ends.
                val scrollHolder: ScrollHolder = target as ScrollHolder
                // When running is false the branch does nothing and does not post itself again,
                // which ends the loop.
                if (scrollHolder.running) {
                    if (scrollHolder.needsStart) {
                        scrollHolder.needsStart = false
                        val currentAnimationTimeMillis: Long = AnimationUtils.currentAnimationTimeMillis()
                        val scrollAnimator: ScrollAnimator = scrollHolder.scroller
                        scrollAnimator.startTime = currentAnimationTimeMillis
                        // An endTime of -1 means no end has been set, so the endTime > 0 test
                        // below cannot stop the scroll until something sets a positive end.
                        scrollAnimator.endTime = -1L
                        scrollAnimator.lastTime = currentAnimationTimeMillis
                        scrollAnimator.velocity = 0.5f
                    }
                    val scroller: ScrollAnimator = scrollHolder.scroller
                    // Scrolling stops once the current time passes endTime plus delay, or when
                    // canContinue() returns false; running is then cleared and no new frame is
                    // posted.
                    if (scroller.endTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.endTime + scroller.delay || !scrollHolder.canContinue()) {
                        scrollHolder.running = false
                    } else {
                        if (scrollHolder.needsCancel) {
                            scrollHolder.needsCancel = false
                            val uptimeMillis: Long = SystemClock.uptimeMillis()
                            // ACTION_CANCEL is sent once, so the view drops any
                            // touch gesture in progress. The event is recycled after use.
                            val obtain: MotionEvent = MotionEvent.obtain(
                                uptimeMillis,
                                uptimeMillis,
                                MotionEvent.ACTION_CANCEL,
                                0.0f,
                                0.0f,
                                0
                            )
                            scrollHolder.view.onTouchEvent(obtain)
                            obtain.recycle()
                        }
                        val scroller2: ScrollAnimator = scrollHolder.scroller
                        // A lastTime of 0 means the start values above were never set, so no time
                        // delta can be computed.
                        if (scroller2.lastTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentAnimationTimeMillis2: Long =
                            AnimationUtils.currentAnimationTimeMillis()
                        val interpolate: Float = scroller2.interpolate(currentAnimationTimeMillis2)
                        // j is the number of milliseconds since the previous frame; lastTime is
                        // advanced so the next frame measures only its own interval.
                        val j: Long = currentAnimationTimeMillis2 - scroller2.lastTime
                        scroller2.lastTime = currentAnimationTimeMillis2
                        val f = j.toFloat()
                        // v = j * (4i - 4i²) = 4·j·i·(1 - i), which is 0 at i = 0 and i = 1 and
                        // reaches j at i = 0.5. For example, j = 16 and i = 0.5 give 16 * (2 - 1)
                        // = 16.
                        val v = (
                            f * (
                                (interpolate * 4.0f) + (
                                    (-(
                                        4.0f * interpolate
                                        ))
                                        * interpolate
                                    )
                                )
                            )
                        // Multiplies by scale, then toInt() truncates toward zero, so small
                        // products under 1 scroll by 0 pixels.
                        val scrollBy = (v * scroller2.scale).toInt()
                        scrollHolder.recycler.scrollListBy(scrollBy)
                        // Posts itself for the next animation frame; this is what keeps the scroll
                        // loop running.
                        scrollHolder.view.postOnAnimation(this)
                    }
                }
            }
            23 -> {
                val dataHolder = target as androidx.lifecycle.D_2
                val pending = synchronized(dataHolder.a) {
                    val value = dataHolder.f
                    dataHolder.f = androidx.lifecycle.D_2.k
                    value
                }
                dataHolder.i(pending)
            }
            24 -> try {
                // Only two failures are swallowed, each matched on its exact message text. Any
                // other message, including null, makes TextUtils.equals return false, and the
                // exception is rethrown.
                FragmentHelper.flushPending(target as FragmentHelper)
            } catch (e4: IllegalStateException) {
                if (!TextUtils.equals(e4.message, "Can not perform this action after onSaveInstanceState")) {
                    throw e4
                }
            } catch (e5: NullPointerException) {
                if (!TextUtils.equals(
                        e5.message,
                        "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference"
                    )
                ) {
                    throw e5
                }
            }
            25 -> (target as com.google.android.gms.common.api.internal.n_2).a()
            26 -> {
                val signOutHolder: SignOutHolder = target as SignOutHolder
                val client = signOutHolder.client as com.google.android.gms.common.api.internal.n_2
                val name: String = client.b.javaClass.name
                val concat: String = name + " disconnecting because it was signed out."
                val internalClient: com.google.android.gms.common.internal.a_2 =
                    client.b as com.google.android.gms.common.internal.a_2
                internalClient.e(concat)
            }
            27 -> {
                ((target as com.google.android.gms.common.api.internal.v_2).k.e(StatusResult(4, null, null)))
            }
            28 -> throw NullPointerException()
            else -> {
                // Heartbeat: records liveness, refreshes mode state, tracks per-profile usage and reschedules itself every second.
                val cydevexAccessibilityService = target as CydevexAccessibilityService
                // Each heartbeat step runs in runCatching, so an exception in one step does not
                // skip the later ones or the reschedule at the end.
                runCatching {
                    // The heartbeat stamp uses time since boot, while the archive and session math
                    // below uses wall-clock time. The edit is committed with apply(), which does
                    // not block this thread.
                    val elapsedRealtime: Long = SystemClock.elapsedRealtime()
                    val sharedPreferences: SharedPreferences =
                        cydevexAccessibilityService.getApplicationContext()
                            .getSharedPreferences("cydevex_runtime", Context.MODE_PRIVATE)
                    sharedPreferences.edit().putBoolean("a11y_connected", true).putLong(
                        "a11y_last_heartbeat_ms",
                        elapsedRealtime
                    ).apply()
                }
                runCatching {
                    SwitchlyHelpers.markAccessibilityHealthy(cydevexAccessibilityService)
                }
                runCatching {
                    SwitchModeManager.expireTempEnable(cydevexAccessibilityService)
                }
                runCatching {
                    SwitchModeManager.expireTempDisable(cydevexAccessibilityService)
                }
                // This one wall-clock reading is shared by the archive check, usage recording and
                // the new session start, so all three agree within a tick.
                val currentTimeMillis: Long = System.currentTimeMillis()
                var archiveDue = false
                // The archive is scheduled at most once per hour (3600000 ms). lastArchiveScheduledMs is
                // moved forward only when it fires.
                if (currentTimeMillis - cydevexAccessibilityService.lastArchiveScheduledMs >= 3600000L) {
                    archiveDue = true
                }
                if (archiveDue) {
                    cydevexAccessibilityService.lastArchiveScheduledMs = currentTimeMillis
                    StatsArchiveSync.scheduleArchive(cydevexAccessibilityService)
                }
                val currentPackage: String? = cydevexAccessibilityService.currentPackage
                val sessionStartMs: Long = cydevexAccessibilityService.sessionStartMs
                val profile = cydevexAccessibilityService.resolveProfile()
                // When the mode is effectively enabled and no emergency bypass is active, the
                // resolved profile is applied. Otherwise the active profile name and the
                // per-session usage map are cleared on every tick.
                if (SwitchModeManager.computeEffectiveEnabled(cydevexAccessibilityService) && !SwitchlyHelpers.isEmergencyBypassActive(
                        cydevexAccessibilityService
                    )
                ) {
                    cydevexAccessibilityService.setActiveProfile(profile)
                } else {
                    cydevexAccessibilityService.activeProfileName = null
                    cydevexAccessibilityService.sessionUsageMs.clear()
                }
                // This is entered only when a current profile exists and differs from the resolved
                // one; a null current profile always takes the usage branch below.
                if (cydevexAccessibilityService.currentProfile != null && cydevexAccessibilityService.currentProfile != profile) {
                    val previousProfile: String? = cydevexAccessibilityService.currentProfile
                    cydevexAccessibilityService.currentProfile = profile
                    cydevexAccessibilityService.activeProfileName = null
                    cydevexAccessibilityService.sessionUsageMs.clear()
                    cydevexAccessibilityService.setActiveProfile(profile)
                    // In this branch the time since sessionStartMs is not recorded: the session
                    // restarts at now, and usage counting begins again under the new profile.
                    cydevexAccessibilityService.sessionStartMs = currentTimeMillis
                    // The rate-limit key combines package and both profile names, so each distinct
                    // change is limited separately.
                    CydevexAccessibilityService.logRateLimited(
                        cydevexAccessibilityService,
                        "profile-change:" + (currentPackage ?: "") + ':' + previousProfile + ':' + profile,
                        "Active profile changed while app open package=" + (currentPackage ?: "") + " from=" + (previousProfile ?: "-") + " to=" + profile + "; realtime limit timer reset"
                    )
                    val str: String = currentPackage ?: ""
                    runCatching {
                        cydevexAccessibilityService.blockPackage(str, false)
                    }
                    // Reschedules the heartbeat in one second after a profile switch, the same
                    // interval used by the other path.
                    cydevexAccessibilityService.mainHandler.postDelayed(this, 1000L)
                } else {
                    // Usage is recorded only for a non-blank package, a positive session start,
                    // and a current time after that start. For example, a start of 10000 and a
                    // current time of 11000 record 1000 ms under the current profile, or under the
                    // resolved profile if none is set.
                    if (currentPackage != null && !currentPackage.isBlank() && sessionStartMs > 0 && currentTimeMillis > sessionStartMs) {
                        val currentProfile2: String? = cydevexAccessibilityService.currentProfile
                        cydevexAccessibilityService.recordUsage(
                            currentTimeMillis - sessionStartMs,
                            currentPackage,
                            currentProfile2 ?: profile
                        )
                        runCatching {
                            cydevexAccessibilityService.blockPackage(currentPackage, false)
                        }
                    }
                    // The session start moves to now on every tick, whether or not usage was
                    // recorded, so the next tick records only its own slice and no time is counted
                    // twice.
                    cydevexAccessibilityService.sessionStartMs = currentTimeMillis
                    cydevexAccessibilityService.mainHandler.postDelayed(this, 1000L)
                }
            }
        }
    }
}
