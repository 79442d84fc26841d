/*
 * Handles a dialog button press by switching on kind, reading three untyped constructor slots
 * whose meaning depends on that kind. Kinds 0 and 1 validate a typed minute count, 2 forwards a
 * chosen list index, 3 and the else branch write held filter and sort values back into a screen
 * and refresh it, 4 passes a package selection on, and 5 saves a custom accent colour. Each branch
 * casts the slots to the types it expects, so a listener whose kind and slots do not match fails
 * with a ClassCastException when clicked. The which argument is never read.
 */
package app.support

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.edit
import app.handlers.PreferencesFragment
import app.usage2.UsageFilter
import app.usage2.UsageSort
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.inbox.BlockedInboxActivity
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Ref holders are read through element at click time, so a value changed by the dialog's other
 * controls after construction is the one this click sees.
 */
class DialogClickListener(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    /**
     * Builds a kind 5 listener; the fragment goes to second and the prefs to third, not in
     * parameter order, to match what branch 5 casts.
     */
    constructor(
        color: Ref.IntRef,
        prefs: SharedPreferences,
        fragment: PreferencesFragment,
    ) : this(color, fragment, prefs, 5)

    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        when (kind) {
            2 -> {
                val index = first as Ref.IntRef
                // Only an index inside the list calls the callback; for a 3-item list, -1 or 3
                // calls nothing.
                if (index.element >= 0 && index.element < (second as ArrayList<*>).size) {
                    (third as (Int) -> Unit).invoke(index.element)
                }
            }

            5 -> {
                // Formats the ARGB int as eight uppercase hex digits; negative ints print as their
                // 32-bit pattern, so 0xFF112233 gives "#FF112233".
                val nextColor = String.format("#%08X", (first as Ref.IntRef).element)
                (third as SharedPreferences)
                    .edit {
                        // Marks the accent as custom and stores the colour in the same edit, which
                        // the androidx edit helper applies once the block ends.
                        putString("pref_accent", "custom")
                        putString("pref_accent_custom", nextColor)
                    }
                (second as PreferencesFragment).apply {
                    // Reads the colour back from the key just written, so this must run after the
                    // edit above.
                    applyThemeColor(getThemeColor("pref_accent_custom"))
                    refreshTheme()
                }
            }

            4 -> {
                val picker = first as AppPickerActivity
                val mode = second as String
                val pkgSet = third as Set<String>
                picker.applySelection(mode, pkgSet)
            }

            3 -> {
                val inbox = first as BlockedInboxActivity
                val prevAppFilter = second as Ref.ObjectRef<String?>
                val prevSortNewest = third as Ref.BooleanRef
                // Copies the held values into the screen first, so the edit block below saves the
                // restored state.
                inbox.appFilter = prevAppFilter.element
                inbox.sortNewest = prevSortNewest.element
                inbox.prefs.edit {
                    val nextAppFilter = inbox.appFilter
                    // A null or blank filter removes the key rather than storing an empty string.
                    if (nextAppFilter.isNullOrBlank()) {
                        remove("blocked_inbox_app_filter")
                    } else {
                        putString("blocked_inbox_app_filter", nextAppFilter)
                    }
                    putBoolean("blocked_inbox_sort_newest", inbox.sortNewest)
                }
                inbox.refreshList()
            }

            1 -> {
                val inputField = first as EditText
                val minutes =
                    inputField.text
                        ?.toString()
                        ?.trim()
                        ?.toIntOrNull()
                // Trimmed text must parse as a whole number from 1 to 1440: " 45 " passes, while
                // "0", "1441", "1.5" or empty text show the toast.
                if (minutes != null && minutes in 1..1440) {
                    (third as (Int) -> Unit).invoke(minutes)
                } else {
                    Toast
                        .makeText(
                            second as MainActivity,
                            R.string.toast_error_invalid_duration_input,
                            Toast.LENGTH_SHORT,
                        ).show()
                }
            }

            0 -> {
                val inputField = first as EditText
                val minutes =
                    inputField.text
                        ?.toString()
                        ?.trim()
                        ?.toIntOrNull()
                val writer = second as NfcWriterActivity
                // Same 1 to 1440 rule as kind 1; the count is stored as a string, e.g. "30".
                if (minutes != null && minutes in 1..1440) {
                    (third as SharedPreferences)
                        .edit {
                            putString("pref_nfc_unlock_minutes", minutes.toString())
                        }
                    writer.ddTime.setText(
                        writer.resources.getQuantityString(
                            R.plurals.minutes_count,
                            minutes,
                            minutes,
                        ),
                        false,
                    )
                    // Null dropdown text becomes empty, so both update calls get a non-null
                    // action.
                    val currentAction =
                        writer.ddAction.text
                            ?.toString() ?: ""
                    writer.updateTimeVisibility(currentAction)
                    writer.updateActionHint(currentAction)
                } else {
                    Toast
                        .makeText(
                            writer,
                            R.string.toast_error_invalid_duration_input,
                            Toast.LENGTH_SHORT,
                        ).show()
                }
            }

            else -> {
                // Any kind not matched above, including negative ones, lands here.
                val activity = first as ActivityHistoryActivity
                val newFilter = second as Ref.ObjectRef<UsageFilter>
                val newSort = third as Ref.ObjectRef<UsageSort>
                activity.filter = newFilter.element
                activity.sort = newSort.element
                activity.applyFilters()
            }
        }
    }
}
