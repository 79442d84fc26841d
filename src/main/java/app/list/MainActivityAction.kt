/*
 * Acts as a no-argument callback bound to the main activity, so a button or dialog can run one
 * stored step later. Each state-changing branch logs the step, updates the switch mode's temporary
 * state and shows a toast, then reconciles and refreshes the screen in that order.
 */
package app.list

import android.content.Context
import android.widget.Toast
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.CydevexPrefs
import app.cydevex.util.CydevexHelpers
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.ui.MainActivity

/**
 * Runs a Home-screen action chosen by kind: 0 pauses, 2 resumes, and 1 or 3 end emergency mode. 4
 * refreshes the app list, 5 and 6 start emergency mode, and any other kind opens the app picker.
 */
class MainActivityAction(
    private val activity: MainActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // When pausing reports failure, nothing is logged, reset or refreshed.
            0 -> if (CydevexHelpers.pauseEmergencyBypass(activity)) {
                CydevexPrefs.appendLog(activity, "Emergency", "Emergency mode paused from Home")
                SwitchModeManager.resetTemporaryState(activity)
                Toast.makeText(activity, activity.getString(R.string.emergency_toast_paused), Toast.LENGTH_SHORT).show()
                ParcelUtils.reconcileOnStartup(activity)
                activity.refreshUi()
            }
            1, 3 -> {
                CydevexPrefs.appendLog(activity, "Emergency", "Emergency mode ended from Home")
                // Ending writes the three bypass keys directly: the end time and remaining time go
                // to 0 and the paused flag to false, whether or not a bypass was active.
                val editor = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
                editor.putLong("emergency_bypass_until", 0L)
                editor.putBoolean("emergency_bypass_paused", false)
                editor.putLong("emergency_bypass_paused_remaining_ms", 0L)
                editor.apply()
                SwitchModeManager.resetTemporaryState(activity)
                Toast.makeText(activity, activity.getString(R.string.emergency_toast_ended), Toast.LENGTH_SHORT).show()
                ParcelUtils.reconcileOnStartup(activity)
                activity.refreshUi()
            }
            2 -> if (CydevexHelpers.resumeEmergencyBypass(activity)) {
                // Remaining minutes are at least 1, so the temporary disable always gets at least
                // 60,000 ms; for example, 0 remaining minutes becomes 1 minute.
                val remainingMinutes = CydevexHelpers.getEmergencyBypassRemainingMinutes(activity).coerceAtLeast(1)
                CydevexPrefs.appendLog(activity, "Emergency", "Emergency mode resumed from Home with ${remainingMinutes}m remaining")
                SwitchModeManager.startTempDisable(activity, remainingMinutes * 60_000L)
                Toast.makeText(activity, activity.getString(R.string.emergency_toast_resumed), Toast.LENGTH_SHORT).show()
                ParcelUtils.reconcileOnStartup(activity)
                activity.refreshUi()
            }
            4 -> activity.refreshAppList()
            // After the PIN was verified (5) or set (6): the emergency bypass starts.
            5, 6 -> ConfirmDialogClick(activity, 1).onClick(null, android.content.DialogInterface.BUTTON_POSITIVE)
            else -> activity.openAppPicker()
        }
    }

}
