package app.cydevex.util

import app.changelog.StartActivityAction
import app.cydevex.mode.SwitchModeManager
import app.cydevex.support.CydevexHelpers as SupportHelpers
import at.solmerel.cydevex.lite.feature.tools.RulesHubActivity
import base.BaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Opening the rules hub, with a confirmation while protection is on. */
object RulesHubLauncher {
    @JvmStatic
    fun launchRulesHubWithConfirm(activity: BaseActivity, ignorePaused: Boolean): Boolean {
        val openHub = StartActivityAction(activity, RulesHubActivity::class.java, ignorePaused)
        // The hub opens without confirmation while a bypass is active or blocking is off. A
        // false return means a dialog was shown, and the hub opens only if the user confirms.
        val shouldConfirm = !CydevexHelpers.isEmergencyBypassActive(activity) && SwitchModeManager.computeEffectiveEnabled(activity)
        if (!shouldConfirm) {
            openHub.invoke()
            return true
        }
        val builder = MaterialAlertDialogBuilder(activity)
        builder.setTitle(2131953038)
        builder.setMessage(2131953037)
        builder.setPositiveButton(2131953034) { _, _ -> openHub.invoke() }
        builder.setNegativeButton(2131952049, null)
        SupportHelpers.showStyledDialog(builder)
        return false
    }
}
