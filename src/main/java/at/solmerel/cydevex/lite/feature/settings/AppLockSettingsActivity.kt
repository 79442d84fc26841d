/*
 * Lets the user switch the app lock on and off, set its PIN, toggle biometric unlock and set the
 * emergency PIN, reading and writing these values through AppLockPrefs and EmergencyPinStore. The
 * switch listeners write straight to preferences. refreshUi pushes the stored state back into the
 * switches under the updating flag, so that this push is not taken for a user change. Turning the
 * lock on with no PIN stored saves nothing: it resets the switch and opens the PIN dialog, whose
 * show listener receives enableLock.
 */
package at.solmerel.cydevex.lite.feature.settings

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.applock.AppLockGate
import app.handlers.AppLockDialogShowListener
import app.handlers.AppLockPinDialogShowListener
import app.cydevex.mode.EmergencyPinStore
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import security.AppLockPrefs
import ui.applyAccentTheme

/** App Lock settings: lock on/off with its PIN, biometric unlock, and the emergency-bypass PIN. */
class AppLockSettingsActivity : AppCompatActivity() {
    lateinit var switchLock: SwitchMaterial
    lateinit var switchBiometric: SwitchMaterial
    lateinit var status: TextView
    /**
     * True only while refreshUi sets the switches. Both change listeners return early then, so
     * restoring the stored state writes nothing back.
     */
    private var updating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_lock_settings)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        switchLock = findViewById(R.id.switchAppLock)
        switchBiometric = findViewById(R.id.switchAppLockBiometric)
        status = findViewById(R.id.tvAppLockStatus)
        switchLock.setOnCheckedChangeListener { _, on ->
            if (updating) return@setOnCheckedChangeListener
            // With no PIN yet, refreshUi resets the switch to the stored state before the PIN
            // dialog opens. The lock is turned on only through that dialog's flow.
            if (on && AppLockPrefs.getPin(this).isNullOrEmpty()) {
                refreshUi()
                showPinDialog(true)
            } else {
                AppLockPrefs.setEnabled(this, AppLockPrefs.KEY_ENABLED, on)
                // The screen that switches the lock on stays open: it counts as unlocked.
                if (on) app.applock.AppLockState.unlocked.set(true) else AppLockGate.lock()
                refreshUi()
            }
        }
        switchBiometric.setOnCheckedChangeListener { _, on ->
            if (!updating) AppLockPrefs.setEnabled(this, AppLockPrefs.KEY_BIOMETRIC, on)
        }
        // The button asks for a first PIN (enableLock true) only when none is stored; otherwise it
        // passes false.
        findViewById<Button>(R.id.btnAppLockPin).setOnClickListener { showPinDialog(AppLockPrefs.getPin(this).isNullOrEmpty()) }
        findViewById<Button>(R.id.btnEmergencyPin).setOnClickListener { showEmergencyPinDialog() }
        refreshUi()
    }

    fun refreshUi() {
        updating = true
        // Read from AppLockPrefs rather than from the switches, so the view matches the stored
        // values after any dialog or listener has run.
        switchLock.isChecked = AppLockPrefs.isAppLockActive(this)
        switchBiometric.isChecked = AppLockPrefs.isBiometricLockEnabled(this)
        updating = false
        status.text = getString(
            if (EmergencyPinStore.getPin(this).isNullOrBlank()) R.string.app_lock_emergency_pin_unset
            else R.string.app_lock_emergency_pin_set
        )
    }

    private fun pinField() = EditText(this).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        hint = getString(R.string.emergency_pin_set_hint)
    }

    /** The app-lock PIN; [enableLock] switches the lock on once it is saved. */
    fun showPinDialog(enableLock: Boolean) {
        val field = pinField()
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.app_lock_set_pin_title)
            .setView(field)
            .setPositiveButton(R.string.btn_save, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        // The show listener gets the dialog itself. A dialog's buttons exist only after show(), so
        // any handling of Save beyond the default dismiss has to be attached there.
        dialog.setOnShowListener(AppLockPinDialogShowListener(field, this, dialog, enableLock))
        dialog.show()
    }

    fun showEmergencyPinDialog() {
        val field = pinField()
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.emergency_pin_set_title)
            .setView(field)
            .setPositiveButton(R.string.btn_save, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        dialog.setOnShowListener(AppLockDialogShowListener(dialog, field, this))
        // Refreshing on dismiss updates the set/unset emergency-PIN status whether the dialog was
        // saved or cancelled.
        dialog.setOnDismissListener { refreshUi() }
        dialog.show()
    }

    companion object {
        const val REQUEST = 0
        const val initToken = 0
    }
}
