/*
 * Handles taps on list rows for two screens, picking behaviour from kind. Kinds 0 and 1 pass the
 * NFC writer's current action text to its two update methods, and any other kind builds a
 * per-profile options menu for the profile-management screen. target is cast to the screen each
 * kind needs, so a mismatched kind fails with a ClassCastException.
 */
package app.support

import android.view.View
import android.widget.AdapterView
import app.app.base.BaseActivity
import app.list.ActionListInvoker
import app.menu.MenuEntry
import app.cydevex.support.CydevexHelpers as DialogHelpers
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import ui.dialog2.DialogOption

class DispatchingItemClickListener(
    private val target: BaseActivity,
    private val kind: Int,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        when (kind) {
            1 -> {
                target as NfcWriterActivity
                val dd = target.ddAction
                var actionText: String
                val ad = dd.adapter
                actionText =
                    if (ad != null && position in 0 until ad.count) {
                        ad.getItem(position)?.toString() ?: ""
                    } else {
                        dd.text?.toString() ?: ""
                    }
                target.updateTimeVisibility(actionText)
                target.updateActionHint(actionText)
            }
            0 -> {
                target as NfcWriterActivity
                val dd = target.ddAction
                // Reads only the dropdown's text and ignores position.
                val actionText = dd.text?.toString() ?: ""
                target.updateTimeVisibility(actionText)
                target.updateActionHint(actionText)
            }
            else -> {
                target as ManageProfilesActivity
                // position indexes profileNames directly, so the rows must follow that list's
                // order.
                val name = target.profileNames[position]
                val active = CydevexHelpers.getCurrentProfile(target)
                val options =
                    ArrayList(
                        listOf(
                            MenuEntry(
                                target.getString(R.string.action_rename),
                                target.getString(R.string.desc_rename_profile),
                                R.drawable.ic_edit,
                                destructive = false,
                                onClick = { target.showRenameDialog(name) },
                            ),
                            MenuEntry(
                                target.getString(R.string.action_duplicate),
                                target.getString(R.string.desc_duplicate_profile),
                                R.drawable.ic_copy,
                                destructive = false,
                                onClick = { target.showDuplicateDialog(name) },
                            ),
                            MenuEntry(
                                target.getString(R.string.action_delete),
                                target.getString(R.string.desc_delete_profile),
                                R.drawable.ic_trash,
                                destructive = false,
                                onClick = { target.showDeleteDialog(name) },
                            ),
                        ),
                    )
                // Switching is offered only for a profile other than the active one, giving 4
                // entries for the active profile and 5 for any other.
                if (name != active) {
                    options.add(
                        MenuEntry(
                            target.getString(R.string.action_switch_to),
                            target.getString(R.string.desc_switch_profile_tap),
                            R.drawable.ic_refresh,
                            destructive = false,
                            onClick = { target.confirmSwitchToProfileItem(name) },
                        ),
                    )
                }
                options.add(
                    MenuEntry(
                        target.getString(R.string.menu_lock_now),
                        target.getString(R.string.desc_lock_now),
                        R.drawable.ic_lock,
                        destructive = true,
                        onClick = { target.confirmLockNow(name) },
                    ),
                )
                // Titles, summaries, icons and flags are copied in the same order as the actions
                // on the next line, so index i in the dialog and in the action list refer to one
                // entry.
                val dialogOptions = options.map { DialogOption(it.title, it.summary, it.iconRes, destructive = it.destructive) }
                val onItemSelected = ActionListInvoker(ArrayList(options.map { it.onClick }), 0)
                // The index of each selection made in the dialog is passed on to onItemSelected.
                DialogHelpers.buildSelectionDialog(target, name, null, ArrayList(dialogOptions), false, true, 0.92f, false) { onItemSelected.invoke(it) }.show()
            }
        }
    }
}
