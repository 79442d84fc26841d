package security

import android.content.Context
import androidx.core.content.edit

/** The app-lock settings in `cydevex_prefs`: on/off, the PIN and biometric unlock. */
object AppLockPrefs {
    private const val PREFS = "cydevex_prefs"
    const val KEY_ENABLED = "app_lock_enabled"
    const val KEY_PIN = "app_lock_pin"
    const val KEY_BIOMETRIC = "app_lock_biometric_enabled"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The lock holds only while it is switched on and a PIN is set. */
    @JvmStatic
    fun isAppLockActive(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ENABLED, false) && !getPin(context).isNullOrEmpty()

    @JvmStatic
    fun isBiometricLockEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_BIOMETRIC, false)

    @JvmStatic
    fun getPin(context: Context): String? = prefs(context).getString(KEY_PIN, null)

    @JvmStatic
    fun setPin(context: Context, pin: String) = prefs(context).edit(commit = true) { putString(KEY_PIN, pin) }

    @JvmStatic
    fun setEnabled(context: Context, key: String, on: Boolean) = prefs(context).edit(commit = true) { putBoolean(key, on) }
}
