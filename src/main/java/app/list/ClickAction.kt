/*
 * Dispatches a dialog button click to one of several screen actions, chosen by the integer kind
 * given at construction. The two untyped arguments are cast to whatever that kind expects, so each
 * kind must be paired with matching first and second values, or the cast throws ClassCastException
 * when the button is pressed. Most branches change stored state through helper objects and then
 * ask the owning activity to refresh its list or view. The which argument and the dialog itself
 * are not used.
 */
package app.list

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import app.profiles.util.CydevexUtils as AttemptLimitStore
import app.changelog.ReleaseNoteAction
import app.changelog.ReleaseNotes
import app.common.AppUtils
import app.cydevex.support.CydevexHelpers as DialogHelpers
import app.cydevex.helpers.CydevexHelpers as LimitReachedStore
import apps.setUsageLimit
import sessions.setSessionLimit
import app.onboarding.OnboardingPage
import app.support.ActionClickListener2
import app.cydevex.mode.BlockedNotificationEvent
import app.cydevex.mode.CydevexPrefs
import app.cydevex.util.CydevexHelpers
import app.usage2.TimeRange
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.inbox.BlockedInboxActivity
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

/**
 * kind selects the branch in onClick. first is usually the activity and second the item acted on,
 * except for kind 2 (a callback and its argument) and kind 5 (a page and the activity).
 */
class ClickAction(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (kind) {
            0 -> (first as MainActivity).let { activity ->
                activity.restoreNavSelection(second as BottomNavigationView)
                activity.onNavDialogConfirmed()
            }
            // Kind 1 removes one app from the current profile's blocked set; with no current
            // profile, or a blank one, nothing happens.
            1 -> (first as MainActivity).let { activity ->
                val profile = CydevexHelpers.getCurrentProfile(activity)?.takeIf { it.isNotBlank() } ?: return@let
                val apps = CydevexHelpers.getBlockedApps(activity, profile).toMutableSet()
                val entry = second as AppDisplay
                // The follow-up steps run only when the package was really in the set, so a stale
                // row clicked twice shows no second snackbar.
                if (apps.remove(entry.pkg)) {
                    CydevexHelpers.saveBlockedApps(activity, profile, apps)
                    // Each per-package setting is written as 0 under the same profile, so adding
                    // the app again starts from those zero values rather than its old ones.
                    setUsageLimit(activity, profile, entry.pkg, 0)
                    setSessionLimit(activity, profile, entry.pkg, 0)
                    AttemptLimitStore.setAttemptLimit(activity, profile, entry.pkg, 0)
                    AttemptLimitStore.setOpenCount(activity, profile, entry.pkg, 0)
                    LimitReachedStore.clearLimitReached(activity, entry.pkg)
                    ParcelUtils.reconcileOnStartup(activity)
                    activity.refreshAppList()
                    // Falls back to the window's decor view when the content view is not found, so
                    // the snackbar always has an anchor.
                    Snackbar.make(activity.findViewById<View>(android.R.id.content) ?: activity.window.decorView, activity.getString(R.string.item_removed, entry.label), Snackbar.LENGTH_SHORT).show()
                }
            }
            2 -> (first as Function1<BooleanArray, Unit>).invoke(second as BooleanArray)
            3 -> (first as Activity).let { context ->
                val notes = second as ReleaseNotes
                // The message is the version line, a blank line, then at most the first 16 notes
                // as bullet lines, so 20 notes give 16 bullets. trim drops the newline that
                // appendLine leaves at the end.
                val message = buildString {
                    append(context.getString(R.string.app_version, "2.2.7")).append("\n\n")
                    notes.notes.take(16).forEach { note -> append("\u2022 ").appendLine(note) }
                }.trim()
                DialogHelpers.showStyledDialog(MaterialAlertDialogBuilder(context).apply {
                    setTitle(context.getString(R.string.title_whats_new, notes.version))
                    setMessage(message)
                    // OK and the neutral button share ReleaseNoteAction, told apart by the codes 1
                    // and 2. Cancel has no listener and only closes the dialog.
                    setPositiveButton(context.getString(R.string.ok), ReleaseNoteAction(context, 1))
                    setNeutralButton(context.getString(R.string.reopen_whats_new), ReleaseNoteAction(context, 2))
                    setNegativeButton(context.getString(R.string.cancel), null)
                })
            }
            4 -> (first as BlockedInboxActivity).let { activity ->
                ParcelUtils.removeBlockedEvent(activity, second as BlockedNotificationEvent)
                activity.refreshEvents()
            }
            // Kind 5 runs the page's optional action with the onboarding activity; a page with no
            // action does nothing.
            5 -> (first as OnboardingPage).action?.invoke(second as OnboardingActivity)
            // Kind 6 opens a second confirmation dialog, and the callback in second runs only if
            // the remove button is pressed there.
            6 -> (first as AppPickerActivity).let { activity ->
                DialogHelpers.showHolderDialog(MaterialAlertDialogBuilder(activity).apply {
                    setTitle(R.string.confirm_remove_selected_title)
                    setMessage(R.string.confirm_remove_selected_message)
                    setNegativeButton(android.R.string.cancel, null)
                    setPositiveButton(R.string.remove_action, ActionClickListener2(3, second as () -> Unit))
                })
            }
            // Kind 7 deletes a profile together with its stored app lists and rule settings.
            7 -> {
                val context = first as ManageProfilesActivity
                val activity = context
                val profile = second as String
                val prefs = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                val profiles = CydevexHelpers.getProfiles(activity).toMutableSet()
                // A profile that is not in the stored set skips every write, but the profile list
                // is still refreshed below.
                if (profiles.remove(profile)) {
                    val edit = prefs.edit()
                    edit.putStringSet("profiles", profiles)
                    if (CydevexHelpers.getCurrentProfile(activity) == profile) {
                        // If the deleted profile was current, the current profile moves to
                        // whichever remaining profile the set yields first, or to an empty value
                        // when none remain.
                        edit.putString("current_profile", profiles.firstOrNull() ?: "")
                    }
                    edit.remove(CydevexHelpers.blockedAppsKey(profile))
                    edit.remove(CydevexHelpers.allowedAppsKey(profile))
                    edit.apply()
                    val ruleEdit = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
                    // These rule keys use the profile name passed through toPreferenceKey, not the
                    // raw name used by the app-list keys above.
                    ruleEdit.remove("profile_rule_mode__" + ParcelUtils.toPreferenceKey(profile))
                    ruleEdit.remove("profile_rule_allow_essentials__" + ParcelUtils.toPreferenceKey(profile))
                    ruleEdit.apply()
                    // Other parts are notified only after both editors have been applied.
                    AppUtils.notifyStateChanged(activity)
                }
                context.refreshProfiles()
            }
            8 -> (first as ManagePairedTagsActivity).let { activity ->
                CydevexPrefs.removeNfcTag(activity, second as String)
                activity.reloadTags()
            }
            else -> (first as AppUsageActivity).let { activity ->
                activity.selectedRange = second as TimeRange
                // Any kind above 8 ends up here. The range is stored first so that the reload uses
                // it.
                activity.reloadData()
            }
        }
    }
}
