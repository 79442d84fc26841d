/*
 * Handles the positive button of several dialogs, with behaviour picked by a mode code: custom NFC
 * unlock minutes, checking or saving an emergency PIN, saving apps chosen during onboarding, and
 * sending a password reset email. The input, context and callback fields are loosely typed and
 * cast in each branch, so constructor arguments must match the mode. Invalid input shows a message
 * and leaves the dialog open; only a valid entry dismisses it or, in email mode, starts the
 * request.
 */
package app.support

import android.content.Context
import android.content.DialogInterface
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.edit
import com.google.android.gms.tasks.Task
import app.account.AuthHelper
import app.account.CallbackDispatcher
import app.account.SignInCallback
import app.handlers.ConfirmCallback
import app.handlers.StringResolver
import app.list.MainActivityAction
import app.cydevex.mode.EmergencyPinStore
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import at.solmerel.cydevex.lite.nfc.NfcEntryActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import androidx.appcompat.app.AlertDialog

class ButtonClickHandler : View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 custom minutes, 1 PIN check, 2 PIN save, 3 onboarding apps,
     * anything else the reset email.
     */
    private val mode: Int

    private val input: Any
    private val dialog: AlertDialog
    private val context: Context
    private val callback: Any

    constructor(input: EditText, context: MainActivity, dialog: AlertDialog, callback: () -> Any?, mode: Int) {
        this.mode = mode
        this.input = input
        this.dialog = dialog
        this.context = context
        this.callback = callback
    }

    constructor(input: Any, context: Context, callback: Any, dialog: AlertDialog, mode: Int) {
        this.mode = mode
        this.input = input
        this.dialog = dialog
        this.context = context
        this.callback = callback
    }

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val input = input as EditText
                val minutes = input.text?.toString()?.trim()?.toLongOrNull()
                val activity = context as NfcEntryActivity
                // Accepts whole minutes from 1 to 1440, one day, and passes milliseconds, so 15
                // becomes 900000; then the dialog and the NFC entry activity both close.
                if (minutes != null && minutes in 1..1440) {
                    @Suppress("UNCHECKED_CAST")
                    (callback as (Long) -> Any?).invoke(minutes * 60_000L)
                    dialog.dismiss()
                    activity.finish()
                } else {
                    activity.showError(activity.getString(R.string.nfc_entry_custom_minutes_error))
                }
            }
            1 -> {
                val input = (input as EditText).text?.toString()?.trim().orEmpty()
                val activity = context as MainActivity
                val expected = EmergencyPinStore.getPin(activity).orEmpty()
                // A blank stored PIN never matches, so the check always fails while no PIN is set;
                // the entered text is compared after trimming.
                if (expected.isNotBlank() && expected == input.trim()) {
                    dialog.dismiss()
                    (callback as MainActivityAction).invoke()
                } else {
                    Toast.makeText(activity, R.string.emergency_pin_wrong, Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val input = (input as EditText).text?.toString()?.trim().orEmpty()
                val activity = context as MainActivity
                // PINs shorter than four characters after trimming are rejected and nothing is
                // stored.
                if (input.length < 4) {
                    Toast.makeText(activity, R.string.emergency_pin_too_short, Toast.LENGTH_SHORT).show()
                } else {
                    val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    // commit = true writes synchronously, so the PIN is persisted before the
                    // success toast and the callback run.
                    prefs.edit(commit = true) { putString("pref_emergency_pin", input.trim()) }
                    Toast.makeText(activity, R.string.emergency_pin_saved, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    (callback as MainActivityAction).invoke()
                }
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val selected = input as LinkedHashSet<String>
                val onboarding = context as OnboardingActivity
                // The chosen set is saved under the profile name held in callback only when at
                // least one entry is selected.
                if (selected.isEmpty()) {
                    Toast.makeText(
                        onboarding,
                        R.string.onboarding_profile_no_apps,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    CydevexHelpers.saveProfileApps(
                        onboarding,
                        callback as String,
                        selected
                    )
                    dialog.dismiss()
                }
            }
            else -> {
                val input = (input as EditText).text?.toString()?.trim().orEmpty()
                val email = input
                val callback = callback as StringResolver
                // The address must match the platform email pattern before any network request is
                // made.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(
                        context,
                        callback.getString(R.string.premium_prompt_invalid_email),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    // The positive button is disabled while the request runs, so repeated taps
                    // cannot start further requests; ConfirmCallback receives that button and the
                    // dialog.
                    button?.setEnabled(false)
                    val setup = ConfirmCallback(callback, button, dialog)
                    val onResult = SignInCallback(2, context, setup)
                    val auth = AuthHelper.getAuth(context)
                    // Without an auth instance, the result callback is called at once with failure
                    // and an IllegalStateException carrying a string resource message.
                    if (auth == null) {
                        onResult.invoke(false, IllegalStateException(context.getString(2131951961)))
                    } else {
                        val trimmed = email.trim()
                        @Suppress("UNCHECKED_CAST")
                        (auth.sendPasswordResetEmail(trimmed) as Task<Any?>)
                            .addOnCompleteListener(CallbackDispatcher(onResult, 1))
                    }
                }
            }
        }
    }
}
