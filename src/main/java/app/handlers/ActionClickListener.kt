/*
 * Handles a dialog button click by reading values captured when the dialog was built, and mode
 * decides what the view and the three untyped fields hold. Mode 0 checks and saves an emergency
 * PIN typed into an EditText and then runs a follow-up action. Modes 1, 2 and any other value copy
 * scope and sort choices into a launches, usage or unlocks activity and make it reload. Every
 * branch casts its fields, so the caller must pass types that match the mode, or the click throws
 * ClassCastException.
 */
package app.handlers

import at.solmerel.cydevex.lite.R
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import app.usage2.AppScope
import app.usage2.ProfileScope
import app.usage2.SortDirection
import app.usage2.SortField
import app.usage2.SortKey
import app.usage2.UnlockProfileScope
import app.usage2.UnlockSortField
import at.solmerel.cydevex.lite.feature.usage.AppLaunchesActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageActivity
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlocksActivity
import kotlin.jvm.internal.Ref

class ActionClickListener(
    val view: KeyEvent.Callback,
    val first: Any,
    val second: Any,
    val third: Any,
    val mode: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                // The PIN is trimmed before the length check, so " 12 " becomes "12" (length 2)
                // and is refused. Only the length is checked, not which characters were typed.
                val enteredPin = (view as EditText).text.toString().trim()
                val context = first as Context
                when {
                    enteredPin.length < 4 -> {
                        Toast.makeText(
                            context,
                            (second as PreferencesFragment).getString(R.string.emergency_pin_invalid),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }

                    else -> {
                        // apply() writes asynchronously, but it updates the in-memory preferences
                        // at once, so the action in third already sees the new PIN in this
                        // process.
                        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putString("pref_emergency_pin", enteredPin)
                            .apply()
                        (third as Action)()
                    }
                }
            }

            1 -> {
                // Selections arrive as Kotlin Ref.ObjectRef boxes, which hold captured mutable
                // locals. Reading .element gives the value last assigned to that variable, not the
                // value it had when this listener was built.
                val scope = (first as Ref.ObjectRef<*>).element as ProfileScope
                val activity = view as AppLaunchesActivity
                activity.scope = scope
                activity.sortField = (second as Ref.ObjectRef<*>).element as SortField
                activity.sortDescending = (third as CheckBox).isChecked
                // The activity fields are set before updateSortLabel and loadData run, so both
                // calls see this click's choices.
                activity.updateSortLabel()
                activity.loadData()
            }

            2 -> {
                val scope = (first as Ref.ObjectRef<*>).element as AppScope
                val activity = view as AppUsageActivity
                activity.scope = scope
                activity.sortKey = (second as Ref.ObjectRef<*>).element as SortKey
                activity.sortDirection = (third as Ref.ObjectRef<*>).element as SortDirection
                activity.reload()
            }

            else -> {
                val scope = (first as Ref.ObjectRef<*>).element as UnlockProfileScope
                val activity = view as ScreenUnlocksActivity
                activity.scope = scope
                activity.sortField = (second as Ref.ObjectRef<*>).element as UnlockSortField
                activity.sortDescending = (third as CheckBox).isChecked
                activity.updateSortLabel()
                activity.loadData()
            }
        }
    }
}
