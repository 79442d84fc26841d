/*
 * Runs one short UI or service task chosen by kind against target, cast to the type that branch
 * expects. Several branches repost this same instance on a handler, forming loops. Kind 0 repeats
 * every 900 ms while usage access holds, kind 4 every second while the blocker timer runs, and any
 * unlisted kind every 1.5 s to refresh the support log. The other kinds do one-shot work:
 * rebuilding a toolbar menu, resetting drag state, clicking a text field's end icon, showing the
 * soft keyboard, closing an open stream, resetting a fingerprint dialog, ending a view transition,
 * forwarding a dismiss, or running pending fragment actions.
 */
package app.dispatch

import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import at.solmerel.cydevex.lite.blocking.UsageAccessFallbackBlockingService
import at.solmerel.cydevex.lite.feature.blocker.BlockerActivity
import at.solmerel.cydevex.lite.feature.support.SupportLogActivity
import biometric.FingerprintDialog
import com.google.android.material.textfield.TextInputLayout
import dragging.DragHelper
import dropdown.DropDownList
import fragments.DialogHost
import fragments.FragmentBase
import fragments.PendingActionQueue
import fragments.ViewTransitionEnd
import app.cydevex.mode.CydevexPrefs
import searchview.f
import androidx.appcompat.view.menu.MenuBuilder
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import remote.RemoteStream
import remote.StreamState
import rpc.CallStatus
import ui.ToolbarMenuHost

public class DelayedAction(
    val target: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val self = target as UsageAccessFallbackBlockingService
                val now = SystemClock.elapsedRealtime()
                // Re-check usage access at most every 5 seconds
                val hasAccess =
                    now - self.lastAccessCheck < 5000L ||
                        (
                            now.let {
                                // Inside the window, access is assumed without a call; past it,
                                // the timestamp is updated before querying. With a check at 10000
                                // ms, a run at 13000 skips the query, while a run at 16000 queries
                                // and stores 16000.
                                self.lastAccessCheck = it
                                OnboardingActivity.hasUsageStatsAccess(self)
                            }
                            )
                if (!hasAccess) {
                    // Losing access stops the service and ends the loop, because this branch posts
                    // no repost.
                    self.stopSelf()
                } else {
                    val g = self.applicationContext
                    // A running flag and an elapsed-time heartbeat are written before each scan,
                    // and apply commits them asynchronously.
                    val k = g.getSharedPreferences("usage_access_fallback_runtime", 0)
                    val m = k.edit()
                    m.putBoolean("running", true)
                    m.putLong("last_heartbeat_elapsed", SystemClock.elapsedRealtime())
                    m.apply()
                    // A scan failure is logged by exception class and message, with an empty
                    // message when there is none, and does not stop the loop.
                    val flag = runCatching {
                        UsageAccessFallbackBlockingService.scanForegroundApp(self)
                    }
                    val thExceptionOrNull = flag.exceptionOrNull()
                    if (thExceptionOrNull != null) {
                        val key = thExceptionOrNull.javaClass.simpleName
                        val msgText = thExceptionOrNull.message ?: ""
                        val msg = "limited_usage_fallback scan failed reason=$key: $msgText"
                        CydevexPrefs.appendLog(self, "Blocking", msg)
                    }
                    val handler = self.worker
                    // Reposts itself 900 ms later, so scans continue until an access check fails.
                    handler.postDelayed(this, 900L)
                }
            }

            1 -> {
                val rVar = target as ToolbarMenuHost
                run {
                    val me: ToolbarMenuHost = rVar
                    val eVar = me.windowCallback
                    val menu = me.obtainMenu()
                    // Only a MenuBuilder can pause item-change dispatch; other menus are rebuilt
                    // without pausing.
                    val dVar = menu as? MenuBuilder
                    dVar?.stopDispatchingItemsChanged()
                    try {
                        menu.clear()
                        // If the window callback declines to create or prepare panel 0, the menu
                        // is cleared so nothing partial remains. The finally block resumes
                        // dispatch even when one of these calls throws.
                        if (!eVar.onCreatePanelMenu(0, menu) ||
                            !eVar.onPreparePanel(0, null, menu)
                        ) {
                            menu.clear()
                        }
                    } finally {
                        dVar?.startDispatchingItemsChanged()
                    }
                }
            }

            2 -> {
                val dragHelper = target as DragHelper
                dragHelper.setDragState(0)
            }

            3 -> {
                val aVar = target as TextInputLayout
                val androidView: View = aVar.findViewById(com.google.android.material.R.id.text_input_end_icon)
                // Clicks the end icon programmatically, then jumps its drawables to their current
                // state so no press animation is left playing.
                androidView.performClick()
                androidView.jumpDrawablesToCurrentState()
            }

            4 -> {
                val activity = target as BlockerActivity
                // Reposts only while timerRunning is true; once it is false, the next run ends the
                // chain.
                if (activity.timerRunning) {
                    val handler = activity.timerHandler
                    handler.postDelayed(this, 1000L)
                }
            }

            5 -> {
                val k = target as DropDownList
                // Clears the pending hover reference before the drawable state is refreshed.
                k.pendingHoverResolve = null
                k.drawableStateChanged()
            }

            6 -> {
                val autoBox = target as SearchAutoComplete
                // The keyboard is requested only when f is set, and f is cleared afterwards so the
                // request is not repeated.
                if (autoBox.f) {
                    val m = (autoBox.context.getSystemService("input_method") as InputMethodManager)
                    m.showSoftInput(autoBox, 0)
                    autoBox.f = false
                }
            }

            7 -> {
                (target as Toolbar).showOverflowMenu()
            }

            8 -> {
                val stream = target as RemoteStream
                // A stream that is not open is left alone; an open one is closed to Initial with
                // an OK status.
                if (stream.isOpen()) {
                    stream.close(StreamState.Initial, CallStatus.OK)
                }
            }

            9 -> {
                val s = target as FingerprintDialog
                run {
                    val me: FingerprintDialog = s
                    val b1 = me.obtainContext()
                    // Without a context no string can be loaded, so the reset is skipped with a
                    // warning.
                    if (b1 == null) {
                        Log.w(
                            "FingerprintFragment",
                            "Not resetting the dialog. Context is null."
                        )
                    } else {
                        val r1 = me.dialogModel
                        // Sets the dialog model's state to 1 and its help message to a string
                        // resource read from the context.
                        r1.setState(1)
                        val b2 = b1.getString(2131952363) as CharSequence
                        r1.setHelpMessage(b2)
                    }
                }
            }

            10 -> {
                val o0 = target as ViewTransitionEnd
                // The container's transition on the view is ended before the effect is completed.
                o0.container.endViewTransition(o0.view)
                o0.effect.complete()
            }

            11 -> {
                val host = target as DialogHost
                host.dismissListener.onDismiss(host.dialog)
            }

            12 -> {
                val e0 = target as FragmentBase
                val view2 = e0.contentView
                if (view2 != null) {
                    // The animation state is handled only when a content view exists.
                    e0.animationState()
                }
            }

            13 -> {
                val queue = target as PendingActionQueue
                queue.executePending(true)
            }

            else -> {
                val activity = target as SupportLogActivity
                activity.refreshLog()
                val handler = activity.refreshHandler
                // Refreshes the log now and again every 1500 ms, and nothing in this branch stops
                // the loop.
                handler.postDelayed(this, 1500L)
            }
        }
    }
}
