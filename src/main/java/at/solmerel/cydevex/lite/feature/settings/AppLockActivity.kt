/*
 * Gates the app behind a numeric password or biometrics while app lock is on. When AppLockPrefs
 * reports the lock inactive, onCreate marks AppLockState unlocked and closes at once. Otherwise it
 * sets up a password field, an unlock button (AppLockClickListener code 0) and a biometric button
 * (code 1). The biometric button is shown only if biometric lock is enabled and weak biometrics
 * are available; on a fresh start it posts TaskRunnable code 6. authenticate rechecks
 * availability, logs and toasts on failure, and otherwise opens a BiometricPrompt reporting to
 * AppLockResultCallback. Back presses go to BackPressCallback code 2.
 */
package at.solmerel.cydevex.lite.feature.settings

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.applock.AppLockState
import at.solmerel.cydevex.lite.R
import app.handlers.AppLockClickListener
import app.handlers.AppLockResultCallback
import app.cydevex.mode.CydevexPrefs
import navigation.BackPressCallback
import security.AppLockPrefs
import app.task2.TaskRunnable
import ui.applyAccentTheme
import app.tint.TintHelper
import cydevex.util.ActivityTransitions

class AppLockActivity : AppCompatActivity() {

    /**
     * Read only in onDestroy here: while false, destroying this screen resets the shared
     * AppLockState.unlockPending flag.
     */
    var unlockPending = false

    lateinit var passwordInput: EditText
    lateinit var btnUnlock: Button
    lateinit var btnBiometric: Button

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        // Returns before setContentView, so no lateinit view is bound on this path; nothing below
        // may run here.
        if (!AppLockPrefs.isAppLockActive(this)) {
            AppLockState.unlock()
            finish()
            ActivityTransitions.overrideExitTransition(this)
            return
        }
        setContentView(R.layout.activity_app_lock)
        TintHelper.tintActivity(this)

        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 2))

        findViewById<TextView>(R.id.appLockTitle).text = getString(R.string.app_lock_title)
        findViewById<TextView>(R.id.appLockHint).text = getString(R.string.app_lock_hint)

        passwordInput = findViewById(R.id.appLockPassword)
        // Numeric keypad with masked characters.
        passwordInput.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

        btnUnlock = findViewById(R.id.appLockUnlock)
        btnBiometric = findViewById(R.id.appLockBiometric)

        btnUnlock.setOnClickListener(AppLockClickListener(this, 0))

        val canAuth = BiometricManager.from(this).canAuthenticate(BIOMETRIC_WEAK)
        btnBiometric.visibility =
            if (!AppLockPrefs.isBiometricLockEnabled(this) || canAuth != BiometricManager.BIOMETRIC_SUCCESS) {
                View.GONE
            } else {
                View.VISIBLE
            }
        btnBiometric.setOnClickListener(AppLockClickListener(this, 1))

        // Checking savedInstanceState keeps recreation, such as rotation, from posting the task a
        // second time; post runs it after the current main-thread work finishes.
        if (btnBiometric.visibility == View.VISIBLE && savedInstanceState == null) {
            btnBiometric.post(TaskRunnable(this, 6))
        }
    }

    override fun onDestroy() {
        if (!unlockPending) {
            AppLockState.unlockPending.set(false)
        }
        super.onDestroy()
    }

    fun authenticate() {
        val canAuth = BiometricManager.from(this)
            .canAuthenticate(BIOMETRIC_WEAK)
        // Availability is checked again at call time, because enrollment or hardware state may
        // have changed since onCreate; a failure is logged with a reason and shown as a toast.
        if (canAuth != BiometricManager.BIOMETRIC_SUCCESS) {
            CydevexPrefs.appendLog(this, "AppLock", "Unlock failed reason=biometric_unavailable")
            Toast.makeText(
                this,
                R.string.app_lock_biometric_not_available,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The main executor makes AppLockResultCallback run on the UI thread.
        val prompt = BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(this),
            AppLockResultCallback(this)
        )

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.app_lock_prompt_title))
            .setSubtitle(getString(R.string.app_lock_prompt_subtitle))
            .setNegativeButtonText(getString(R.string.cancel))
            .build()

        prompt.authenticate(promptInfo)
    }

}
