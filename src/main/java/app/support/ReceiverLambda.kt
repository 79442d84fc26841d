/*
 * Packs many unrelated one-argument callbacks into one Function1 class, choosing the body by the
 * integer fixed at construction. Each branch casts the captured receiver, and usually the
 * argument, to the types that branch expects, so pairing a case number with the wrong receiver or
 * argument type fails with ClassCastException when invoked. Branches that act only through side
 * effects return Unit, while the others return a computed value such as a string, list, boolean or
 * nullable result. Case numbers not listed, negatives included, fall through to the set-membership
 * check at the end.
 */
package app.support

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.applist.AppListAdapter
import app.backup.BackupSelection
import app.changelog.ReleaseNotes2
import app.faq.FaqFolder
import app.handlers.StringResolver
import app.about.tiles.InfoSection
import app.list.SwitchableAction
import cydevex.util.CydevexUtils
import app.changelog.ReleaseNotes
import androidx.datastore.core.CorruptionException
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import app.account.AccountWipeCallback
import app.account.ResultCallback
import app.account.SignInCallback
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.UsageRecordStore
import app.cydevex.util.CydevexHelpers
import app.usage2.DatePeriod
import app.usage2.HistoryPeriod
import app.usage2.IgnoredUsageAppItem
import app.usage2.LaunchPeriod
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.DeviceInfoActivity
import at.solmerel.cydevex.lite.feature.faq.FaqActivity
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeActivity
import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity
import at.solmerel.cydevex.lite.feature.usage.AppLaunchesActivity
import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity
import at.solmerel.cydevex.lite.nfc.NfcEntryActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import H4.x0_2
import kotlinx.coroutines.launch
import m0.O_2
import m0.W_2
import m0.a0_2
import m0.j0_2
import java.io.File
import java.util.Locale

// Shared body for several one-argument callbacks; [caseId] selects which one
// runs against the captured [receiver].
class ReceiverLambda(val receiver: Any, val caseId: Int) :
    Function1<Any?, Any?> {
    /**
     * Dispatches once per call on caseId; the argument is ignored by branches that only need the
     * receiver, such as the callback, onboarding and settings cases.
     */
    override fun invoke(p: Any?): Any? {
        // Shared Unit result for every branch that exists only for its side effects.
        val u = Unit
        val rx = receiver
        return when (caseId) {
            0 -> {
                val millis = p as Long
                val activity = rx as NfcEntryActivity
                // Starts a temporary enable lasting the received number of milliseconds with no
                // mode name or profile, then reconciles state, bumps the stored counter and logs
                // the action with mode "ask" before showing the confirmation.
                SwitchModeManager.startTempEnable(activity, durationMillis = millis, modeName = null, profileId = null)
                ParcelUtils.reconcileOnStartup(activity)
                CydevexPrefs.incrementTempEnableCount(activity)
                NfcEntryActivity.logAction(activity, "temp_enable", durationMillis = millis, mode = "ask")
                // The message is formatted with one argument, the string looked up from the
                // activity's resources.
                ProtoHelpers.showFormattedMessage(
                    activity,
                    R.string.nfc_temp_enable_applied,
                    arrayOf<Any?>(activity.getString(2131951883)),
                    "getString(...)",
                )
                u
            }
            1 -> {
                val ex = p as CorruptionException
                // The exception is only logged; the branch then returns whatever B4.K produces
                // from the store, rather than Unit.
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", ex)
                val store = rx as B4.L
                B4.K(store.a.a(null), null, null)
            }
            2 -> {
                val updateInfo = p as AppUpdateInfo
                // Only proceed when an update is available and one of the two update types is allowed
                val updateAvailable = updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && (updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) || updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                val ctx = rx as Activity
                // With no usable update the user just gets a short up-to-date toast.
                if (!updateAvailable) {
                    Toast.makeText(
                        ctx,
                        ctx.getString(R.string.app_up_to_date),
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    val activity = ctx
                    // Only a LifecycleOwner gets the coroutine-launched dialog, which is tied to
                    // its lifecycle. Otherwise the dialog is shown directly and without updateInfo.
                    val lifecycleOwner = activity as? LifecycleOwner
                    // The launched coroutine is cancelled with the owner's lifecycle, so the
                    // dialog is not shown after the activity is destroyed.
                    if (lifecycleOwner != null) {
                        lifecycleOwner.lifecycleScope.launch {
                            ReleaseNotes2.showReleaseNotesDialog(activity, ReleaseNotes.current(activity))
                        }
                    } else {
                        ReleaseNotes2.showReleaseNotesDialog(activity, null)
                    }
                }
                u
            }
            3 -> {
                // Stores the received object on the receiver's h field.
                val db = p as R0.a_2
                (rx as J0.v_2).h = db
                u
            }
            4 -> {
                val i = p as Int
                val descriptor = rx as K5.m_2
                // Joins the element at index i of e and the text from g(i).c() with ": " between
                // them.
                descriptor.e[i] + ": " + descriptor.g(i).c()
            }
            5 -> {
                // Identity check prints "(this Collection)" for the collection itself, so a
                // collection that contains itself does not recurse forever in toString.
                if (p === (rx as AbstractCollection<*>)) "(this Collection)" else p.toString()
            }
            6 -> {
                val ex = p as Y.e_2
                val holder = rx as e0.c_2
                // The work is handed to the holder's executor instead of running on the caller's
                // thread.
                holder.e().execute(e0.a_2(holder, ex, 1))
                u
            }
            7 -> {
                val cb = rx as AccountWipeCallback
                // Reports success with no error to the captured callback; the argument is not
                // used.
                cb.invoke(true, null)
                u
            }
            8 -> {
                val cb = rx as SignInCallback
                cb.invoke(true, null)
                u
            }
            9 -> {
                val cb = rx as ResultCallback
                cb.invoke(true, null)
                u
            }
            10 -> {
                val ex = p as Y.e_2
                val holder = rx as g0.b_2
                // Same hand-off as case 6, but through f() and with 0 as the last argument.
                holder.f().execute(g0.a_2(holder, ex, 0))
                u
            }
            11 -> {
                val key = p as String
                // getString yields null when the key is missing, and that null is what decode
                // receives; the decoded result is copied into a List.
                UsageRecordStore.decode((rx as SharedPreferences).getString(key, null)).toList()
            }
            12 -> {
                val cb = rx as ResultCallback
                cb.invoke(true, null)
                u
            }
            13 -> {
                val sb = p as InfoSection
                val ctx = rx as DeviceInfoActivity
                // Each value falls back to "-" when blank; with no supported ABIs joinToString
                // gives an empty string, which is shown as "-".
                sb.addTile(ctx.getString(R.string.device_info_architecture),
                    Build.SUPPORTED_ABIS.joinToString().ifBlank { "-" },
                    iconRes = R.drawable.ic_chip)
                sb.addTile(ctx.getString(R.string.device_info_locale),
                    Locale.getDefault().toLanguageTag().ifBlank { "-" },
                    iconRes = R.drawable.ic_language)
                // FINGERPRINT is guarded against null before the blank check, and shown
                // monospaced.
                sb.addTile(ctx.getString(R.string.device_info_fingerprint), (Build.FINGERPRINT ?: "").ifBlank { "-" },
                    iconRes = R.drawable.ic_fingerprint, monospace = true)
                u
            }
            14 -> {
                val th = p as Throwable?
                val store = rx as O_2
                // A throwable is forwarded wrapped in a0_2 only when one was passed; null skips
                // that step.
                if (th != null) {
                    store.h.j(a0_2(th))
                }
                // The value held in j is closed only when j.a() is true, so an unset value is not
                // read.
                if (store.j.a()) {
                    (store.j.getValue() as W_2).close()
                }
                u
            }
            15 -> {
                val file = p as File
                val coordinator = (rx as A5.c_2).a
                // Passes the receiver's a field together with the file to j0_2 and returns its
                // result.
                j0_2(coordinator, file)
            }
            16 -> {
                val ctx = rx as m4.d_2
                n4.n_2(ctx.a)
            }
            17 -> {
                val inst = p as m4.m_2
                val rh = rx as z4.c_2
                // Fills a builder with inst.b.a under "direction" and the result of inst.a.c(rh)
                // under "expression", attaches it to fb and returns the built value cast to x0_2.
                val fb = x0_2.b0()
                val b = H4.E_2.z()
                b.f(inst.b.a, "direction")
                b.f(inst.a.c(rh), "expression")
                fb.i(b)
                fb.b() as x0_2
            }
            18 -> {
                val folder = p as FaqFolder
                val activity = rx as FaqActivity
                // Records the chosen folder before filtering, so the filter runs against the new
                // folder.
                activity.selectedFolderId = folder.id
                activity.toolbar.title = folder.title
                // Clearing the search box and filtering with an empty query stops an old query
                // from carrying over into the new folder.
                activity.searchInput.setText("")
                activity.filterQuestions("")
                u
            }
            19 -> {
                val activity = rx as OnboardingActivity
                val prevStep = activity.currentPage()
                // Back steps one page at a time; only on the first page does it leave onboarding.
                if (prevStep > 0) {
                    activity.showPage(prevStep - 1, animate = true)
                } else {
                    // The previous mode is put back only when the activity was told to restore it
                    // on exit.
                    if (activity.restoreModeOnExit) {
                        SwitchModeManager.restoreMode(activity, activity.previousMode, fromOnboarding = true)
                    }
                    activity.finish()
                }
                u
            }
            20 -> {
                // Returns true when the package is in the adapter's selection.
                val packageName = p as String
                (rx as AppListAdapter).selectedPackages.contains(packageName)
            }
            21 -> {
                val groupIdx = p as Int
                val result = (rx as t5.f_2).a
                val matcher = result.a
                // Matcher.start and end return -1 for a group that did not take part in the match;
                // for a group found at 3 with end 7 the range is 3..6, because until leaves out
                // the end.
                val range = matcher.start(groupIdx) until matcher.end(groupIdx)
                if (range.first >= 0) {
                    val value = result.a.group(groupIdx)
                    MatchGroup(value, range)
                } else {
                    // An optional group that did not match gives null, not an empty group.
                    null
                }
            }
            22 -> {
                // Returns an error message when the profile cannot be removed, null on success
                val p2 = p as String
                val a = rx as ManageProfilesActivity
                // Despite its name, this flag only says whether the profile exists; a missing
                // profile skips deletion and gets the failure message.
                val deleted = CydevexHelpers.profileExists(a, p2)
                if (deleted) {
                    CydevexHelpers.deleteProfile(a, p2)
                    a.reloadProfiles()
                    // Uses the content view as the snackbar anchor and falls back to the window's
                    // decor view when it is absent.
                    val container = a.findViewById<View>(android.R.id.content)
                        ?: a.window.decorView
                    Snackbar.make(
                        container,
                        a.getString(R.string.profiles_deleted, p2),
                        Snackbar.LENGTH_SHORT,
                    ).show()
                    null
                } else {
                    a.getString(R.string.profiles_delete_failed, p2)
                }
            }
            23 -> {
                val activity = rx as SettingsActivity
                // Back first pops a fragment, then closes the open container, and only when
                // neither applies returns to MainActivity.
                if (activity.supportFragmentManager.backStackEntryCount > 0) {
                    activity.supportFragmentManager.popBackStack()
                } else if (activity.container.visibility == View.VISIBLE) {
                    activity.closeContainer()
                } else {
                    CydevexUtils.startActivityOptionallyFinish(
                        activity,
                        Intent(activity, MainActivity::class.java)
                            .addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP,
                            ),
                        true,
                    )
                }
                u
            }
            24 -> {
                val selection = p as BackupSelection
                val s = rx as StringResolver
                // The same resource serves as the title and as the confirm button text.
                val title = s.getString(2131953106)
                val message = s.getString(
                    2131953105,
                    BackupSelection.summarize(s.requireContext(), selection),
                )
                val positive = s.getString(2131953106)
                // The confirmed action is SwitchableAction case 12 on the same resolver and
                // selection; the elvis keeps the lambda's result non-null.
                s.showConfirmDialog(title, message, positive) { SwitchableAction(12, s, selection).invoke() ?: Unit }
                u
            }
            25 -> {
                val range = p as Pair<Long?, Long?>
                val activity = rx as ActiveTimeActivity
                val start = range.first
                // A range without a start is ignored; a missing end makes it a single-day range.
                if (start != null) {
                    val startMs = start
                    val endMs = range.second ?: startMs
                    // The picker values are read as UTC calendar days, then rebuilt as local
                    // midnight, so a zone behind UTC does not shift the chosen day back by one.
                    val fromDate = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                    // min and max put the bounds in order even when the end comes before the
                    // start.
                    fromDate.timeInMillis = Math.min(startMs, endMs)
                    val fromCalendar = java.util.Calendar.getInstance()
                    // clear() zeroes every field, milliseconds included, before the local date is
                    // set.
                    fromCalendar.clear()
                    fromCalendar.set(fromDate[java.util.Calendar.YEAR], fromDate[java.util.Calendar.MONTH], fromDate[java.util.Calendar.DAY_OF_MONTH], 0, 0, 0)
                    activity.customStartMillis = fromCalendar.timeInMillis
                    val toDate = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                    toDate.timeInMillis = Math.max(startMs, endMs)
                    val toCalendar = java.util.Calendar.getInstance()
                    toCalendar.clear()
                    // The end becomes 23:59:59.999 local time on the last day, so the whole day is
                    // inside the range.
                    toCalendar.set(toDate[java.util.Calendar.YEAR], toDate[java.util.Calendar.MONTH], toDate[java.util.Calendar.DAY_OF_MONTH], 23, 59, 59)
                    toCalendar.set(
                        java.util.Calendar.MILLISECOND,
                        999,
                    )
                    activity.customEndMillis = toCalendar.timeInMillis
                    activity.period = DatePeriod.CUSTOM
                    // Marks the custom chip as selected so the chip group matches the custom
                    // period.
                    activity.selectChip(activity.chipCustom.id)
                    activity.refresh()
                }
                u
            }
            26 -> {
                val range = p as Pair<Long?, Long?>
                val activity = rx as ActivityHistoryActivity
                val start = range.first
                val end = range.second
                // Unlike cases 25 and 27, this branch needs both ends; a half-chosen range changes
                // nothing.
                if (start != null && end != null) {
                    val fromDate = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                    fromDate.timeInMillis = Math.min(start, end)
                    val fromCalendar = java.util.Calendar.getInstance()
                    fromCalendar.clear()
                    fromCalendar.set(fromDate[java.util.Calendar.YEAR], fromDate[java.util.Calendar.MONTH], fromDate[java.util.Calendar.DAY_OF_MONTH], 0, 0, 0)
                    // Sets milliseconds to zero explicitly, although clear() already did.
                    fromCalendar.set(java.util.Calendar.MILLISECOND, 0)
                    activity.customStartMillis = fromCalendar.timeInMillis
                    val toDate = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                    toDate.timeInMillis = Math.max(start, end)
                    val toCalendar = java.util.Calendar.getInstance()
                    toCalendar.clear()
                    toCalendar.set(toDate[java.util.Calendar.YEAR], toDate[java.util.Calendar.MONTH], toDate[java.util.Calendar.DAY_OF_MONTH], 23, 59, 59)
                    toCalendar.set(
                        java.util.Calendar.MILLISECOND,
                        999,
                    )
                    activity.customEndMillis = toCalendar.timeInMillis
                    // The period is set to CUSTOM before refresh, which is called once the new
                    // bounds are stored.
                    activity.period = HistoryPeriod.CUSTOM
                    activity.refresh()
                }
                u
            }
            27 -> {
                val range = p as Pair<Long?, Long?>
                val activity = rx as AppLaunchesActivity
                val start = range.first
                if (start != null) {
                    val startMs = start
                    // Same handling as case 25; a missing end collapses to the start day.
                    val endMs = range.second ?: startMs
                    val fromDate = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                    fromDate.timeInMillis = Math.min(startMs, endMs)
                    val fromCalendar = java.util.Calendar.getInstance()
                    fromCalendar.clear()
                    fromCalendar.set(fromDate[java.util.Calendar.YEAR], fromDate[java.util.Calendar.MONTH], fromDate[java.util.Calendar.DAY_OF_MONTH], 0, 0, 0)
                    activity.customStartMillis = fromCalendar.timeInMillis
                    val toDate = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                    toDate.timeInMillis = Math.max(startMs, endMs)
                    val toCalendar = java.util.Calendar.getInstance()
                    toCalendar.clear()
                    toCalendar.set(toDate[java.util.Calendar.YEAR], toDate[java.util.Calendar.MONTH], toDate[java.util.Calendar.DAY_OF_MONTH], 23, 59, 59)
                    toCalendar.set(
                        java.util.Calendar.MILLISECOND,
                        999,
                    )
                    activity.customEndMillis = toCalendar.timeInMillis
                    // This branch sets the period and refreshes without selecting a chip.
                    activity.period = LaunchPeriod.CUSTOM
                    activity.refresh()
                }
                u
            }
            else -> {
                // Any other case number treats the argument as an ignored-app item and tests
                // whether the receiver set holds its package name.
                val item = p as IgnoredUsageAppItem
                (rx as Set<*>).contains(item.packageName)
            }
        }
    }
}
