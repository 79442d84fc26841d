/*
 * Routes values emitted by a flow to one of several receivers, chosen by the type code given at
 * construction. Each branch casts both the stored target and the emitted value to the types it
 * expects, so a mismatched pairing fails with a ClassCastException at the first emit. Activity
 * branches post a task to the UI thread. The session branch stores the snapshot and refreshes the
 * repository. The main-screen branch either reconciles state or refreshes notification and service
 * helpers.
 */
package app.support

import app.process.RefreshReason
import app.process.SessionRepository
import app.process.SessionSnapshot
import app.profiles.util.CydevexUtils
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.task2.TaskRunnable
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import kotlinx.coroutines.flow.FlowCollector
import m0.O_2
import m0.a0_2
import app.usage.UsageFallback

/**
 * Target and type must be paired: type 0 needs an NfcWriterActivity, 1 a SessionRepository, 2 a
 * MainActivity, 3 an O_2, 4 a ManageProfilesActivity and 5 a ToggleOptionsActivity; any other type
 * falls to the AppUsageDetailActivity branch.
 */
class ActionContinuation(
    private val target: Any,
    private val type: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                value as Boolean
                val activity = target as NfcWriterActivity
                activity.runOnUiThread(UiTaskRunnable(activity, 1))
            }
            1 -> {
                value as SessionSnapshot
                val repo = target as SessionRepository
                // The snapshot is stored first, and the pending reset flag is cleared before
                // reset() runs, so one request leads to a single reset before the general refresh
                // for the snapshot's key.
                repo.snapshot = value
                if (repo.needsReset) {
                    repo.needsReset = false
                    repo.reset()
                }
                repo.refresh(value.data.key, RefreshReason.GENERAL)
            }
            2 -> {
                value as Boolean
                val activity = target as MainActivity
                activity.refreshStatus()

                val isEnabled = value

                // Only reconciliation runs when the emitted flag is true or any temporary disable,
                // temporary enable or emergency bypass is active; for example, false with five
                // minutes of temporary disable left still takes the reconcile path.
                val reconcileOnly = isEnabled ||
                    SwitchModeManager.getTempDisableRemainingMs(activity) > 0 ||
                    SwitchModeManager.getTempEnableRemainingMs(activity) > 0 ||
                    CydevexHelpers.isEmergencyBypassActive(activity)

                if (reconcileOnly) {
                    ParcelUtils.reconcileOnStartup(activity)
                } else {
                    // Each helper runs in its own runCatching, so a failure in one neither skips
                    // the others nor escapes the collector.
                    runCatching { CydevexUtils.updateProtectionNotification(activity) }
                    runCatching { CydevexHelpers.syncOemAccessibilityKeepAlive(activity) }
                    runCatching { UsageFallback.toggleUsageFallbackService(activity) }
                }
            }
            3 -> {
                value as Unit
                val vm = target as O_2
                val state = vm.h.g()
                if (state !is a0_2) {
                    O_2.g(vm, true)
                }
            }
            4 -> {
                value as Boolean
                val activity = target as ManageProfilesActivity
                activity.runOnUiThread(TaskRunnable(activity, 5))
            }
            5 -> {
                value as Boolean
                val activity = target as ToggleOptionsActivity
                activity.runOnUiThread(TaskRunnable(activity, 10))
            }
            else -> {
                value as Boolean
                val activity = target as AppUsageDetailActivity
                activity.runOnUiThread(TaskRunnable(activity, 12))
            }
        }
    }
}
