package app.handlers

import androidx.biometric.BiometricPrompt
import app.applock.AppLockState
import at.solmerel.cydevex.lite.feature.settings.AppLockActivity

/** Biometric unlock of the lock screen. */
class AppLockResultCallback(private val activity: AppLockActivity) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        AppLockState.unlock()
        activity.unlockPending = true
        activity.finish()
    }
}
