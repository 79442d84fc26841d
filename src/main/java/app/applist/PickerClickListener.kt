/*
 * Handles the picker screen's buttons with one listener class that picks its job from the action
 * code given at construction. Code 0 closes the screen, 1 selects every allowed app, 2 explains
 * the system-apps option, and any other code saves. Select-all and save both work on the adapter's
 * selectedPackages. Save first requires a profile name, then runs the selection through
 * BlockedAppChecker.filterBlocked, and either shows a dialog or hands the result to saveSelection.
 */
package app.applist

import android.view.View
import android.widget.Toast
import app.changelog.BlockedAppChecker
import app.changelog.RiskLevel
import app.cydevex.util.CydevexHelpers
import app.support.DialogClickListener
import app.cydevex.support.CydevexHelpers as SupportHelpers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity

/**
 * Any code other than 0, 1 or 2 falls to the save branch. PickerSetupTask attaches code 3 to the
 * footer button.
 */
class PickerClickListener(
    val activity: AppPickerActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val a = activity
        when (action) {
            // Case 0: PickerCancel
            0 -> {
                a.finish()
            }

            // Case 1: PickerSelectAll
            1 -> {
                val adapter = a.adapter
                // skipped counts apps left out because include-system is off and their risk level
                // isn't NONE. Unavailable apps are passed over without being counted.
                val inc = adapter.getIncludeSystem() as Boolean
                var skipped = 0

                adapter.currentList.forEachIndexed { i, e ->
                    if (inc || e.blockSafety.level == RiskLevel.NONE) {
                        // add returns false for a package that is already selected, so only newly
                        // selected rows are redrawn. For example, with include-system off and 5
                        // rows, 2 of them risky, skipped ends at 2.
                        if (e.isAvailable && adapter.selectedPackages.add(e.packageName))
                            adapter.notifyItemChanged(i)
                    } else skipped++
                }
                adapter.notifySelectionCount()
                val s = a.profileKey
                // In block_selected mode with a profile, select-all also persists the selection as
                // the profile's blocked apps at once and ticks the auto-block box.
                if (!s.isNullOrBlank() && a.blockMode == "block_selected") {
                    CydevexHelpers.setAutoBlockNewApps(a, s, true)
                    // A snapshot copy of the selection is saved, not the live set.
                    CydevexHelpers.saveBlockedApps(a, s, adapter.selectedPackages.toSet())
                    a.selectAllCheckBox?.isChecked = true
                }
                a.updateCounts()
                // skipped is passed both as the plural quantity and as the format argument.
                if (skipped > 0) {
                    Toast.makeText(
                        a,
                        a.resources.getQuantityString(R.plurals.app_picker_select_all_skipped, skipped, skipped),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Case 2: system apps info dialog
            2 -> {
                val dlg = MaterialAlertDialogBuilder(a)
                dlg.setTitle(R.string.app_picker_show_system)
                dlg.setMessage(R.string.app_picker_show_system_desc)
                dlg.setPositiveButton(R.string.string_ok, null)
                SupportHelpers.showStyledDialog(dlg)
            }

            // Default: PickerFooterAction
            else -> {
                val s = a.profileKey
                // Only a null or empty key stops here. A blank key made of spaces passes on to the
                // checks below.
                if (s.isNullOrEmpty()) {
                    Toast.makeText(a, R.string.app_picker_enter_name, Toast.LENGTH_SHORT).show()
                } else {
                    val adapter = a.adapter
                    val blocked = BlockedAppChecker.filterBlocked(a, adapter.selectedPackages.toSet())
                    // The order matters. With the filter on, an empty filtered result only shows a
                    // notice and saves nothing. Only when the filter is off does allow_selected
                    // with an empty result ask for confirmation, and its confirm button hands the
                    // key and the empty set to DialogClickListener with code 4.
                    if (a.blockedFilterOn.value && blocked.isEmpty()) {
                        val dlg = MaterialAlertDialogBuilder(a)
                        dlg.setTitle(R.string.string_notice)
                        dlg.setMessage(R.string.app_picker_no_blocked)
                        dlg.setPositiveButton(R.string.string_ok, null)
                        SupportHelpers.showStyledDialog(dlg)
                    } else if (a.blockMode == "allow_selected" && blocked.isEmpty()) {
                        val dlg = MaterialAlertDialogBuilder(a)
                        dlg.setTitle(R.string.app_picker_allow_all_warning_title)
                        dlg.setMessage(R.string.app_picker_allow_all_warning)
                        dlg.setNegativeButton(android.R.string.cancel, null)
                        dlg.setPositiveButton(
                            R.string.app_picker_allow_all_warning_confirm,
                            DialogClickListener(a, s, blocked, 4)
                        )
                        SupportHelpers.showStyledDialog(dlg)
                    } else {
                        // Reached with a non-empty filtered set, or with an empty one in any mode
                        // other than allow_selected while the filter is off.
                        a.saveSelection(s, blocked)
                    }
                }
            }
        }
    }

}
