/*
 * Ends a temporary switch-mode change from a bottom sheet, then closes the sheet and refreshes the
 * main screen. A positive bypass end time takes priority and clears the stored temporary disable.
 * Otherwise, a positive enable end time clears the temporary enable and restores the enabled flag
 * and profile that were saved before it began. The constructor values only pick the branch; the
 * stored end time must still be positive for anything to be written.
 */
package app.list

import android.content.Context
import app.changelog.RefreshHelper
import app.common.AppUtils
import app.cydevex.mode.ModeStateNotifier
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

class TempSwitchTask(
    private val bypassUntil: Long,
    private val activity: MainActivity,
    private val tempEnableUntil: Long,
    private val dialog: BottomSheetDialog,
) : () -> Unit {
    override fun invoke() {
        if (bypassUntil > 0L) {
            val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            if (prefs.getLong("switch_mode_temp_disable_until", 0L) > 0L) {
                val editor = prefs.edit()
                editor.putLong("switch_mode_temp_disable_until", 0L)
                editor.apply()
                SwitchModeManager.enabledState.value = SwitchModeManager.isEnabled(activity)
                ModeStateNotifier.update(activity, SwitchModeManager.enabledState.value)
                AppUtils.notifyStateChanged(activity)
                ParcelUtils.reconcileOnStartup(activity)
                RefreshHelper.refresh(activity)
            }
        } else if (tempEnableUntil > 0L) {
            val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            if (prefs.getLong("switch_mode_temp_enable_until", 0L) > 0L) {
                // With no saved state, the enabled flag falls back to true.
                val enabledBefore = prefs.getBoolean("switch_mode_base_before_temp_enable", true)
                val profileBefore = prefs.getString("switch_mode_profile_before_temp_enable", null)
                val editor = prefs.edit()
                editor.putLong("switch_mode_temp_enable_until", 0L)
                editor.remove("switch_mode_base_before_temp_enable")
                editor.remove("switch_mode_profile_before_temp_enable")
                editor.putBoolean("switch_mode_enabled", enabledBefore)
                editor.apply()
                // A missing or blank saved profile leaves the current profile unchanged.
                if (!profileBefore.isNullOrBlank()) {
                    CydevexHelpers.setCurrentProfile(activity, profileBefore)
                }
                // The published state is recomputed with isEnabled after the write, so the
                // notifier receives the restored value.
                SwitchModeManager.enabledState.value = SwitchModeManager.isEnabled(activity)
                ModeStateNotifier.update(activity, SwitchModeManager.enabledState.value)
                AppUtils.notifyStateChanged(activity)
                // Here reconciliation runs only when switch mode ends up enabled, unlike the
                // disable branch, which always reconciles.
                if (SwitchModeManager.enabledState.value) {
                    ParcelUtils.reconcileOnStartup(activity)
                }
                RefreshHelper.refresh(activity)
            }
        }
        // Dismiss and refresh run on every path, even when no stored value was changed.
        dialog.dismiss()
        activity.refreshUi()
    }
}
