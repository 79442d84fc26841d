package app.handlers

import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.applock.AppLockState
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity
import security.AppLockPrefs

/**
 * Saves the app-lock PIN (at least 4 digits). With [enableLock] the lock is switched on with it
 * (first set); otherwise only the PIN changes.
 */
class PinSaveClickListener(
    private val field: EditText,
    private val activity: AppLockSettingsActivity,
    private val dialog: AlertDialog,
    private val enableLock: Boolean,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val pin = field.text?.toString()?.trim().orEmpty()
        if (pin.length < 4) {
            Toast.makeText(activity, R.string.emergency_bypass_pin_too_short, Toast.LENGTH_SHORT).show()
            return
        }
        AppLockPrefs.setPin(activity, pin)
        if (enableLock) {
            AppLockPrefs.setEnabled(activity, AppLockPrefs.KEY_ENABLED, true)
            // The screen that switches the lock on stays open: it counts as unlocked.
            AppLockState.unlocked.set(true)
        }
        activity.refreshUi()
        dialog.dismiss()
    }
}
