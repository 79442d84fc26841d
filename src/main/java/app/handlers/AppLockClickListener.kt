package app.handlers

import android.view.View
import android.widget.Toast
import app.applock.AppLockState
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.AppLockActivity
import security.AppLockPrefs

/** Lock screen buttons: 0 checks the typed PIN, 1 asks for biometrics. */
class AppLockClickListener(private val activity: AppLockActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mode != 0) {
            activity.authenticate()
            return
        }
        val typed = activity.passwordInput.text?.toString()?.trim().orEmpty()
        if (typed.isNotEmpty() && typed == AppLockPrefs.getPin(activity)) {
            AppLockState.unlock()
            activity.unlockPending = true
            activity.finish()
        } else {
            AppLockState.failedAttempts++
            activity.passwordInput.text?.clear()
            Toast.makeText(activity, R.string.app_lock_wrong_pin, Toast.LENGTH_SHORT).show()
        }
    }
}
