/*
 * Runs one of fourteen posted actions, chosen by kind, on a payload whose type depends on that
 * kind; a payload of the wrong type fails with ClassCastException at the cast. Kinds 0 to 4 hold
 * the larger logic: a response timeout that moves a tracker to state 3, and rethrowing a stored
 * error. They also run a queued delayed task, advance one frame of spring animations and post the
 * handler's frame task again while animations remain, and build an emoji metadata repo from
 * fetched font info. The remaining kinds refresh or scroll a screen, some only while the activity
 * is still alive.
 */
package app.task2

import android.animation.ValueAnimator
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.preference.PreferenceScreen
import app.animation.AnimationHandler
import app.animation.ChoreographerCallback
import app.animation.DynamicAnimation
import app.animation.ScaleChangeListener
import app.async.DelayedTask
import app.check.Assertions
import app.emoji.FontMetadataLoader
import app.fontmeta.MetadataParser
import app.metadata.EmojiMetadataRepo
import app.progress.ProgressEndListener
import app.queue.TaskQueue
import app.handlers.StringResolver
import app.cydevex.support.CydevexHelpers
import app.tint.TintHelper
import app.trace.TraceHelper
import app.typeface.TypefaceLoader
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.feature.settings.AppLockActivity
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity
import com.google.android.gms.internal.firebase_auth_api.k3_2
import java.util.concurrent.ScheduledFuture

/** Runs one of several posted tasks on [payload], selected by [kind]. */
class TaskRunnable(val payload: Any, val kind: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val tracker = payload as SortOrder
                // The timeout field is cleared first because this is the timeout firing. The
                // assertion then requires state 1, since any other state should already have
                // cancelled it.
                tracker.timeoutTask = null
                Assertions.hardAssert(tracker.state == 1, "Timer should be canceled if we transitioned to a different state.")
                tracker.logWarning("Backend didn't respond within 10 seconds\n")
                tracker.transitionTo(3)
            }
            1 -> {
                val error = payload as Throwable
                // An out-of-memory error stays an Error, with the original as its cause; anything
                // else is wrapped in RuntimeException. Either way the failure is thrown uncaught
                // on whichever thread runs this task.
                if (error is OutOfMemoryError) {
                    val outOfMemory = OutOfMemoryError("Firestore (26.6.0) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.")
                    outOfMemory.initCause(error)
                    throw outOfMemory
                }
                throw RuntimeException("Internal error in Cloud Firestore (26.6.0).", error)
            }
            2 -> {
                val task = payload as DelayedTask
                (task.queue as TaskQueue).checkThread()
                if ((task.future as ScheduledFuture<*>?) != null) {
                    task.markDone()
                    (task.action as Runnable).run()
                }
            }
            3 -> {
                // Handles one frame for every registered spring animation. frameTime stamps each
                // animation that is stepped, and currentTime decides which delayed starts are due.
                val dispatcher = (payload as AnimationHandler).dispatcher
                val frameTime = SystemClock.uptimeMillis()
                val handler = dispatcher.owner as AnimationHandler
                val currentTime = SystemClock.uptimeMillis()
                val callbacks = handler.callbacks
                var i = 0
                // The list is walked by index and null slots are skipped, because finished
                // animations are nulled out rather than removed during the walk.
                while (i < callbacks.size) {
                    val animation = callbacks[i] as DynamicAnimation?
                    if (animation != null) {
                        val delayedStartTimes = handler.delayedStartTimes
                        val startTime = delayedStartTimes.get(animation) as Long?
                        // animations whose start delay has not passed yet are skipped this frame
                        if (startTime == null || startTime < currentTime) {
                            if (startTime != null) {
                                delayedStartTimes.remove(animation)
                            }
                            val lastFrameTime = animation.lastFrameTime
                            // A lastFrameTime of 0 marks an animation's first frame. The time is
                            // recorded and the current value applied without stepping the spring.
                            if (lastFrameTime == 0L) {
                                animation.lastFrameTime = frameTime
                                animation.setPropertyValue(animation.value)
                            } else {
                                animation.lastFrameTime = frameTime
                                val durationScale = DynamicAnimation.getAnimationHandler().durationScale
                                // Elapsed time is divided by the duration scale. A 16 ms frame at
                                // scale 0.5 steps 32 ms, and scale 0 gives Int.MAX_VALUE, so the
                                // spring reaches its end at once.
                                val deltaT = if (durationScale == 0f) Int.MAX_VALUE.toLong()
                                else ((frameTime - lastFrameTime) / durationScale).toLong()
                                val finished: Boolean
                                // An end request skips the physics step. A pending target, if any,
                                // becomes the final position, and the value snaps there with zero
                                // velocity. Float.MAX_VALUE in pendingPosition means no target is
                                // pending.
                                if (animation.endRequested) {
                                    val pendingPosition = animation.pendingPosition
                                    if (pendingPosition != Float.MAX_VALUE) {
                                        animation.spring.finalPosition = pendingPosition.toDouble()
                                        animation.pendingPosition = Float.MAX_VALUE
                                    }
                                    animation.value = animation.spring.finalPosition.toFloat()
                                    animation.velocity = 0f
                                    animation.endRequested = false
                                    finished = true
                                } else {
                                    if (animation.pendingPosition != Float.MAX_VALUE) {
                                        // run half the step towards the old target, then switch to the pending one
                                        val halfDeltaT = deltaT / 2L
                                        val midState = animation.spring.updateValues(
                                            animation.value.toDouble(),
                                            animation.velocity.toDouble(),
                                            halfDeltaT,
                                        )
                                        val spring = animation.spring
                                        spring.finalPosition = animation.pendingPosition.toDouble()
                                        animation.pendingPosition = Float.MAX_VALUE
                                        val endState = spring.updateValues(
                                            midState.value.toDouble(),
                                            midState.velocity.toDouble(),
                                            halfDeltaT,
                                        )
                                        animation.value = endState.value
                                        animation.velocity = endState.velocity
                                    } else {
                                        val state = animation.spring.updateValues(
                                            animation.value.toDouble(),
                                            animation.velocity.toDouble(),
                                            deltaT,
                                        )
                                        animation.value = state.value
                                        animation.velocity = state.velocity
                                    }
                                    animation.value = Math.max(animation.value, -Float.MAX_VALUE)
                                    animation.value = Math.min(animation.value, Float.MAX_VALUE)
                                    val value = animation.value
                                    val velocity = animation.velocity
                                    val spring = animation.spring
                                    // An animation finishes only when both its speed and its
                                    // distance to the final position are below the spring's
                                    // thresholds; it then snaps exactly to the final position.
                                    if (Math.abs(velocity) < spring.velocityThreshold &&
                                        Math.abs(value - spring.finalPosition.toFloat()) < spring.valueThreshold
                                    ) {
                                        animation.value = animation.spring.finalPosition.toFloat()
                                        animation.velocity = 0f
                                        finished = true
                                    } else {
                                        finished = false
                                    }
                                }
                                animation.value = Math.min(animation.value, Float.MAX_VALUE)
                                animation.value = Math.max(animation.value, -Float.MAX_VALUE)
                                animation.setPropertyValue(animation.value)
                                // The handler entry is nulled and cleanup flagged instead of
                                // removed, so the indices of a list being walked by index don't
                                // shift. Resetting lastFrameTime to 0 makes the next start take
                                // the first-frame branch above.
                                if (finished) {
                                    animation.running = false
                                    val animationHandler = DynamicAnimation.getAnimationHandler()
                                    animationHandler.delayedStartTimes.remove(animation)
                                    val handlerCallbacks = animationHandler.callbacks
                                    val index = handlerCallbacks.indexOf(animation)
                                    if (index >= 0) {
                                        handlerCallbacks[index] = null
                                        animationHandler.listCleanupRequested = true
                                    }
                                    animation.lastFrameTime = 0L
                                    animation.startValueIsSet = false
                                    val endListeners = animation.endListeners
                                    var j = 0
                                    while (j < endListeners.size) {
                                        if (endListeners[j] != null) {
                                            val indicator = (endListeners[j] as ProgressEndListener).indicator
                                            // 10000 is the highest Drawable level, so only an
                                            // indicator whose progress drawable is full is handled
                                            // here.
                                            if (indicator.progressDrawable != null &&
                                                indicator.progressDrawable.level == 10000
                                            ) {
                                                // An indicator that is not visible only has its
                                                // pending show cancelled.
                                                if (indicator.visibility != View.VISIBLE) {
                                                    indicator.removeCallbacks(indicator.delayedShow)
                                                } else {
                                                    // keep the indicator on screen for at least its minimum show time
                                                    val delayedHide = indicator.delayedHide
                                                    indicator.removeCallbacks(delayedHide)
                                                    val shownFor = SystemClock.uptimeMillis() - indicator.startTime
                                                    val minShowTime = indicator.minShowTime
                                                    // For example, an indicator shown for 200 ms with a
                                                    // 500 ms minimum has its hide posted 300 ms later;
                                                    // at 500 ms or more the hide runs at once.
                                                    if (shownFor >= minShowTime) {
                                                        delayedHide.run()
                                                    } else {
                                                        indicator.postDelayed(delayedHide, minShowTime - shownFor)
                                                    }
                                                }
                                            }
                                        }
                                        j++
                                    }
                                    // Null listeners are removed from the back to the front, so
                                    // each removal leaves the indices still to be checked
                                    // unchanged.
                                    for (k in endListeners.size - 1 downTo 0) {
                                        if (endListeners[k] == null) {
                                            endListeners.removeAt(k)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    i++
                }
                // Null slots left by finished animations are compacted at most once per frame.
                // When none remain on API 33 and above, the duration-scale listener is
                // unregistered and the holder's b is set to null.
                if (handler.listCleanupRequested) {
                    for (k in callbacks.size - 1 downTo 0) {
                        if (callbacks[k] == null) {
                            callbacks.removeAt(k)
                        }
                    }
                    if (callbacks.size == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val listenerHolder: k3_2 = handler.scaleListenerHolder
                        ValueAnimator.unregisterDurationScaleChangeListener(listenerHolder.b as ScaleChangeListener)
                        listenerHolder.b = null
                    }
                    handler.listCleanupRequested = false
                }
                // While any animation remains, the handler's frame task is posted for the next
                // Choreographer frame, so frames stop once the list is empty.
                if (callbacks.size > 0) {
                    val choreographerHolder: k3_2 = handler.choreographerHolder
                    val frameCallback = ChoreographerCallback(handler.frameTask)
                    (choreographerHolder.b as Choreographer).postFrameCallback(frameCallback)
                }
            }
            4 -> {
                val loader = payload as FontMetadataLoader
                // With no callback registered there is nobody to notify, so nothing is fetched.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val fontInfo = loader.fetchFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        // only takes the lock, nothing else is done for this result
                        synchronized(loader.lock) {}
                    }
                    // Any nonzero result throws, and the outer catch reports it through onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val repo = try {
                        // Each trace section is closed in a finally block, so the sections stay
                        // balanced when typeface or repo creation throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        TraceHelper.beginSection("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceLoader.impl.createFromFontInfo(loader.context, arrayOf(fontInfo), 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = CydevexHelpers.mapReadOnlyFile(loader.context, fontInfo.uri)
                        // A failed file mapping or a null typeface is turned into an exception, so
                        // it reaches onFailed like any other failure.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadataRepo(typeface, MetadataParser.parse(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read and invoked under the lock, so if it was cleared in the
                    // meantime nothing is delivered. cleanUp runs on both the success path and the
                    // failure path.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(repo)
                    }
                    loader.cleanUp()
                } catch (e: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(e)
                    }
                    loader.cleanUp()
                }
            }
            5 -> (payload as ManageProfilesActivity).reloadProfiles()
            6 -> (payload as AppLockActivity).authenticate()
            7 -> {
                val activity = payload as SettingsActivity
                // Any exception thrown while scrolling is swallowed.
                runCatching {
                    activity.rootScroll.scrollTo(0, 0)
                }
            }
            8 -> {
                val fragment = payload as StringResolver
                // The whole refresh runs inside runCatching, so if requireContext or
                // requireActivity throws because the fragment is detached, the refresh is just
                // abandoned. Tint state is updated before the preferences are tinted, and
                // summaries and views are refreshed after that.
                runCatching {
                    TintHelper.update(fragment.requireContext())
                    val screen: PreferenceScreen? = fragment.preferenceManager.preferenceScreen
                    if (screen != null) {
                        fragment.tintPreferences(screen, StringResolver.resolveTintColor(fragment.requireActivity()))
                    }
                    fragment.refreshSummaries()
                    fragment.updateViews()
                }
            }
            9 -> (payload as ScrollView).scrollTo(0, 0)
            10 -> {
                val activity = payload as ToggleOptionsActivity
                // The refresh is skipped once the activity is finishing or destroyed, since this
                // task can run after the activity has been torn down.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.refreshOptions()
                    activity.refreshPreview()
                    activity.invalidateOptionsMenu()
                    activity.applyTint()
                    // actionButtons is cast to an ArrayList of ImageButton, and each button is
                    // restyled after the activity's tint has been applied.
                    for (button in activity.actionButtons as ArrayList<ImageButton>) {
                        activity.styleButton(button)
                    }
                }
            }
            11 -> (payload as ActivityHistoryActivity).loadHistory()
            12 -> (payload as AppUsageDetailActivity).loadUsageDetails()
            else -> {
                val activity = payload as IgnoredUsageAppsActivity
                // Uses the same lifetime check as kind 10 before loading the app list.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.loadApps()
                }
            }
        }
    }
}
