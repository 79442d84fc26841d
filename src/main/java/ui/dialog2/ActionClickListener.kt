/*
 * Runs one of several click behaviours chosen by the integer action, casting the untyped target,
 * payload and extra to whatever that behaviour needs, so a mismatched combination fails with a
 * ClassCastException only when clicked. Action 0 hands a checked array to a callback and closes a
 * dialog. Action 1 clears selections in the app picker. Actions 2 and 3 store a preference and
 * then close a dialog. Action 4 swaps a dialog for a removal confirmation. Any other value
 * forwards a button id to the active-time screen.
 */
package ui.dialog2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeActivity
import app.profiles.util.CydevexUtils.Companion.getAttemptLimit
import app.profiles.util.CydevexUtils.Companion.setAttemptLimit
import app.profiles.util.CydevexUtils.Companion.setOpenCount
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.internal.Ref
import app.list.ClickAction
import app.cydevex.mode.TagMeta
import sessions.getSessionLimit
import sessions.setSessionLimit
import support.showStyled
import apps.getUsageLimitMinutes
import apps.setUsageLimit

/**
 * Click listener shared by several screens; [action] selects which handler runs.
 */
class ActionClickListener(
    private val target: Any,
    private val payload: Any,
    private val extra: Any,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // The dialog is read from its holder at click time, so the holder must be filled
                // before the button can be pressed.
                @Suppress("UNCHECKED_CAST")
                val listener = target as (BooleanArray) -> Unit
                val checked = payload as BooleanArray
                listener.invoke(checked)
                (extra as Ref.ObjectRef<AlertDialog>).element.dismiss()
            }
            1 -> {
                val activity = target as AppPickerActivity
                val adapter = activity.adapter

                // With a selection, the selected available apps are deselected and their stored
                // limits are reset. With no selection, every row without limits is deselected
                // instead.
                if (adapter.selectedCount > 0) {
                    // The query result is the picker's profile. When it is null or
                    // blank, selections are cleared but no stored limits are reset.
                    val profile = adapter.getProfile() as String?
                    val keys = adapter.allItems
                        .asSequence()
                        .filter { it.isAvailable }
                        .map { it.packageName }
                        .filter { it in adapter.selectedPackages }
                        .toList()

                    // The count feeds the plural message below, which is shown only when at least
                    // one package was removed.
                    var removed = 0
                    if (keys.isNotEmpty()) {
                        removed = keys.size

                        for (pkg in keys) {
                            adapter.selectedPackages.remove(pkg)
                            if (!profile.isNullOrBlank()) {
                                // All four stored values are set to 0 for this profile and
                                // package.
                                setUsageLimit(activity, profile, pkg, 0)
                                setSessionLimit(activity, profile, pkg, 0)
                                setAttemptLimit(activity, profile, pkg, 0)
                                setOpenCount(activity, profile, pkg, 0)
                            }
                        }

                        // Each row index is found by package name against the current list, not
                        // taken from the first loop. A key missing from that list is skipped.
                        for (pkg in keys) {
                            val index = adapter.differ.currentList.indexOfFirst { it.packageName == pkg }
                            if (index >= 0) {
                                adapter.removeAt(index)
                            }
                        }

                        // Runs after all removals, so the selection count is published once.
                        adapter.notifySelectionCount()
                    }

                    val nextBtn = payload as MaterialButton
                    activity.updateNextButton(nextBtn)
                    activity.updateSelectionUi()
                    if (removed > 0) {
                        val message = activity.resources.getQuantityString(
                            R.plurals.app_picker_deselected_with_limits, removed, removed
                        )
                        val btnClear = extra as Button
                        AppPickerActivity.showButtonMessage(btnClear, message)
                    }
                } else {
                    val profile = adapter.getProfile() as String?
                    val items = adapter.differ.currentList

                    items.forEachIndexed { index, item ->
                        val available = item.isAvailable
                        val pkg = item.packageName
                        // A row counts as limited only for a non-blank profile, an available item
                        // and at least one positive limit. For example, usage 0 and session 30
                        // give true, and the row is left untouched.
                        val hasLimits = !profile.isNullOrBlank() && available && (
                            getUsageLimitMinutes(activity, profile, pkg) > 0 ||
                                getSessionLimit(activity, profile, pkg) > 0 ||
                                getAttemptLimit(activity, profile, pkg) > 0
                        )
                        if (!hasLimits) {
                            val wasSelected = adapter.selectedPackages.remove(pkg)
                            // Stored values are reset only for unavailable rows. Available rows
                            // without limits are just deselected.
                            if (!available && !profile.isNullOrBlank()) {
                                setUsageLimit(activity, profile, pkg, 0)
                                setSessionLimit(activity, profile, pkg, 0)
                                setAttemptLimit(activity, profile, pkg, 0)
                                setOpenCount(activity, profile, pkg, 0)
                            }
                            if (wasSelected) {
                                adapter.removeAt(index)
                            }
                        }
                    }

                    adapter.notifySelectionCount()
                    activity.updateSelectionUi()
                }
            }
            2 -> {
                val checkBox = target as CheckBox
                // An unchecked box makes the click do nothing, and the dialog stays open.
                if (checkBox.isChecked) {
                    val activity = payload as Activity
                    // Acceptance is written before the dialog closes, so it is stored even if
                    // opening settings fails.
                    activity.getSharedPreferences("accessibility_disclosure", Context.MODE_PRIVATE).edit {
                        putInt("accepted_version", 1)
                    }
                    (extra as AlertDialog).dismiss()
                    // Any failure to open the accessibility settings, such as no activity handling
                    // the intent, is caught and ignored.
                    runCatching {
                        activity.startActivity(
                            Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                        )
                    }
                }
            }
            3 -> {
                val editText = target as EditText
                val text = editText.text?.toString()?.trim().orEmpty()
                val activity = payload as AppLockSettingsActivity
                // The PIN is checked after trimming. "  12 " becomes "12", length 2, which shows
                // the toast and leaves the dialog open.
                if (text.length < 4) {
                    Toast.makeText(
                        activity, R.string.emergency_bypass_pin_too_short, Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // The PIN is saved as a plain string.
                activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit {
                    putString("pref_emergency_pin", text)
                }
                Toast.makeText(
                    activity, R.string.emergency_bypass_pin_saved, Toast.LENGTH_SHORT
                ).show()
                (extra as AlertDialog).dismiss()
            }
            4 -> {
                (target as AlertDialog).dismiss()
                val uid = (extra as TagMeta).uid
                val activity = payload as ManagePairedTagsActivity
                MaterialAlertDialogBuilder(activity)
                    .setMessage(activity.getString(R.string.manage_paired_tags_unlink_confirm))
                    .setPositiveButton(activity.getString(R.string.action_remove), ClickAction(8, activity, uid))
                    .setNegativeButton(activity.getString(R.string.action_cancel), null)
                    .showStyled()
            }
            else -> {
                // Reached for every action value other than 0 to 4.
                val button = extra as MaterialButton
                val callback = payload
                val activity = target as ActiveTimeActivity
                activity.onRangeButtonClicked(button.id, callback)
            }
        }
    }
}
