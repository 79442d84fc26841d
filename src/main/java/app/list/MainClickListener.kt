/*
 * Handles clicks from the main screen's controls, one listener instance per control, with mode
 * choosing what happens. Depending on mode it opens the permissions, app picker, active time or
 * profile screens, flips the stored expanded flag of the blocked-apps section, posts a task,
 * toggles manual blocking, or runs the emergency bypass flow. Mode 8 builds its dialogs from the
 * current bypass state: no stored PIN leads to PIN setup, an active or paused bypass offers stop
 * or resume, an unused day asks for PIN verification, and a used day shows only a notice. Any mode
 * outside 0 to 8 opens profile management.
 */
package app.list

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import app.access.FeatureAccess
import app.cydevex.support.CydevexHelpers as DialogHelpers
import theming.ThemeColors
import app.support.TaskDispatcher
import app.cydevex.mode.EmergencyPinStore
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.CydevexPrefs
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ui.dialog2.DialogOption

class MainClickListener(
    @JvmField val activity: MainActivity,
    @JvmField val mode: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                activity.startActivity(Intent(activity, PermissionsActivity::class.java))
            }
            1 -> {
                // Reads the expanded flag, which defaults to true so the first click collapses,
                // writes its inverse, and forces a home refresh so the section redraws with the
                // new state.
                val prefs = activity.getSharedPreferences("cydevex_ui_hints", Context.MODE_PRIVATE)
                val current = prefs.getBoolean("home_blocked_apps_expanded", true)
                prefs.edit { putBoolean("home_blocked_apps_expanded", !current) }
                activity.refreshHome(force = true)
            }
            2 -> {
                // The picker opens only when the activity allows it; otherwise the click does
                // nothing.
                if (activity.canOpenAppPicker()) {
                    activity.startActivity(Intent(activity, AppPickerActivity::class.java))
                }
            }
            3 -> {
                activity.startActivity(Intent(activity, ActiveTimeActivity::class.java))
            }
            4 -> {
                // The task is posted to the view's message queue rather than run inline, so it
                // runs after the current click dispatch returns.
                v.post(TaskDispatcher(4, v, activity))
            }
            5 -> {
                // Access is checked against the current state. Turning manual blocking off needs
                // the manual-control preference, which defaults to true, while turning it on needs
                // feature access.
                val manualEnabled = SwitchModeManager.computeEffectiveEnabled(activity)
                val noAccess =
                    if (manualEnabled) {
                        val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                        !prefs.getBoolean("feature_access_manual_control", true)
                    } else {
                        !FeatureAccess.hasFeatureAccess(activity)
                    }
                if (noAccess) {
                    val msg =
                        if (manualEnabled && FeatureAccess.isEnableOnlyEnabled(activity)) {
                            activity.getString(R.string.error_enable_only_blocks_manual)
                        } else {
                            activity.getString(R.string.error_premium_required_manual)
                        }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    return
                }
                // Only disabling is blocked while PIN verification is required; enabling skips
                // this check.
                if (manualEnabled && activity.isPinVerificationRequired()) {
                    Toast.makeText(activity, activity.getString(R.string.error_pin_verify_required_disable), Toast.LENGTH_SHORT).show()
                    return
                }
                // The new state is stored before the log entry and the toggle refresh run. A
                // missing profile is logged as "-", for example "Manual toggle action=disable
                // profile=-".
                val next = !manualEnabled
                SwitchModeManager.setEnabled(activity, next)
                val action = if (next) "enable" else "disable"
                val profile = CydevexHelpers.getCurrentProfile(activity)
                CydevexPrefs.appendLog(activity, "Profiles", "Manual toggle action=$action profile=${profile ?: "-"}")
                activity.updateToggleState()
            }
            6 -> {
                activity.handleButtonClick()
            }
            7 -> {
                activity.handleButtonClick()
            }
            8 -> {
                // Without a stored emergency PIN, whether null or blank, no bypass menu is
                // offered. The positive button leads only to PIN setup through ConfirmDialogClick
                // mode 0.
                if (EmergencyPinStore.getPin(activity).isNullOrBlank()) {
                    val dialog = MaterialAlertDialogBuilder(activity)
                    dialog.setTitle(R.string.main_emergency)
                    dialog.setMessage(R.string.emergency_setup_pin_required)
                    dialog.setNegativeButton(R.string.cancel, null)
                    dialog.setPositiveButton(R.string.dialog_setup_pin, ConfirmDialogClick(activity, 0))
                    DialogHelpers.showHolderDialog(dialog)
                    return
                }

                // Active takes precedence over paused, and paused over the daily-use check. The
                // remaining minutes appear only in the active or paused title.
                val active = CydevexHelpers.isEmergencyBypassActive(activity)
                val paused = CydevexHelpers.isEmergencyBypassPaused(activity)
                val usedToday = CydevexHelpers.isEmergencyUsedToday(activity)
                val remaining = CydevexHelpers.getEmergencyBypassRemainingMinutes(activity)
                val titles = ArrayList<String>()
                val actions = ArrayList<MainActivityAction>()

                // Titles and actions are appended in pairs so that a chosen index picks the
                // matching MainActivityAction. Active yields action codes 0 and 1; paused yields 2
                // and 3.
                if (active) {
                    titles.add(activity.getString(R.string.dialog_stop_emergency))
                    actions.add(MainActivityAction(activity, 0))
                    titles.add(activity.getString(R.string.menu_view_setup_guide))
                    actions.add(MainActivityAction(activity, 1))
                } else if (paused) {
                    titles.add(activity.getString(R.string.dialog_resume_emergency))
                    actions.add(MainActivityAction(activity, 2))
                    titles.add(activity.getString(R.string.menu_view_setup_guide))
                    actions.add(MainActivityAction(activity, 3))
                } else if (!usedToday) {
                    val currentPin = EmergencyPinStore.getPin(activity)
                    val hasPin = !currentPin.isNullOrBlank()
                    // OK is registered with a null listener here; its handling is attached by
                    // DialogShowListener mode 0 with action code 5 once the dialog is shown.
                    if (hasPin) {
                        val action = MainActivityAction(activity, 5)
                        val hint = activity.getString(R.string.dialog_enter_current_pin)
                        val input = android.widget.EditText(activity)
                        // The numeric password input type shows a number keypad and masks the
                        // typed digits.
                        input.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        input.hint = hint
                        input.backgroundTintList = ThemeColors.getPrimaryTintList(activity)
                        val dialog = MaterialAlertDialogBuilder(activity)
                        dialog.setTitle(R.string.dialog_verify_pin)
                        dialog.setMessage(R.string.dialog_emergency_pin_required)
                        dialog.setView(activity.wrapDialogInput(input))
                        dialog.setPositiveButton(R.string.ok, null)
                        dialog.setNegativeButton(R.string.cancel, null)
                        val alert = dialog.create()
                        alert.setOnShowListener(DialogShowListener(alert, input, activity, action, 0))
                        alert.show()
                        return
                    }
                    // With no PIN at this point, the set-PIN dialog takes the place of
                    // verification.
                    showSetPinDialog()
                    return
                }

                // Because the unused-day case has already returned, the else branch is reached
                // only when the bypass was used today, which is also the only case that leaves
                // titles empty.
                val message = when {
                    active -> activity.getString(R.string.emergency_bypass_active, remaining)
                    paused -> activity.getString(R.string.emergency_bypass_paused, remaining)
                    else -> activity.getString(R.string.main_emergency)
                }

                if (titles.isNotEmpty()) {
                    // Icons are picked by comparing labels with localized strings, so actions must
                    // keep distinct labels.
                    val items = titles.map { title ->
                        DialogOption(
                            title = title,
                            iconRes =
                                when (title) {
                                    activity.getString(R.string.dialog_stop_emergency) -> R.drawable.emergency_bypass_stop_24
                                    activity.getString(R.string.dialog_resume_emergency) -> R.drawable.emergency_bypass_resume_24
                                    else -> R.drawable.setup_24
                                },
                        )
                    }
                    // The picked index is passed to ActionListInvoker mode 0 together with a copy
                    // of the actions list, relying on titles and actions sharing positions.
                    DialogHelpers.showSingleChoiceDialog(
                        activity,
                        message,
                        ArrayList(items),
                        true,
                        { index -> ActionListInvoker(ArrayList<Any?>(actions), 0).invoke(index) },
                        0,
                    )
                } else {
                    // Emergency already used today: only an informational dialog
                    val dialog = MaterialAlertDialogBuilder(activity)
                    dialog.setTitle(message)
                    dialog.setMessage(R.string.main_emergency_mode_gate_hint)
                    dialog.setNegativeButton(R.string.cancel, null)
                    DialogHelpers.showHolderDialog(dialog)
                }
            }
            else -> {
                // Profile management opens only when the activity permits it; this branch also
                // catches every mode value not listed above.
                if (activity.canManageProfiles()) {
                    activity.startActivity(Intent(activity, ManageProfilesActivity::class.java))
                }
            }
        }
    }

    /** The dialog that stores a new emergency PIN; its positive button is handled by DialogShowListener 1. */
    fun showSetPinDialog() {
        // The title and message match the verification dialog in mode 8; only the hint and action
        // code 6 differ.
        val action = MainActivityAction(activity, 6)
        val hint = activity.getString(R.string.dialog_set_pin_for_emergency)
        val input = android.widget.EditText(activity)
        input.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.hint = hint
        input.backgroundTintList = ThemeColors.getPrimaryTintList(activity)
        val dialog = MaterialAlertDialogBuilder(activity)
        dialog.setTitle(R.string.dialog_verify_pin)
        dialog.setMessage(R.string.dialog_emergency_pin_required)
        dialog.setView(activity.wrapDialogInput(input))
        dialog.setPositiveButton(R.string.ok, null)
        dialog.setNegativeButton(R.string.cancel, null)
        val alert = dialog.create()
        alert.setOnShowListener(DialogShowListener(alert, input, activity, action, 1))
        alert.show()
    }
}
