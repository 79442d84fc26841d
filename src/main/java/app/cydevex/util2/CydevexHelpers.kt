package app.cydevex.util2

import android.content.Context
import androidx.core.content.edit
import util.DeviceUtils

/** Option switches stored in `cydevex_prefs`, where their readers look for them. */
object CydevexHelpers {
    @JvmStatic
    fun setPrefBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit(commit = true) { putBoolean(key, value) }
    }

    /** The "manual control" feature access: protection may be switched off by hand from Home. */
    @JvmStatic
    fun setSessionLimit(context: Context, enabled: Boolean) {
        setPrefBoolean(context, "feature_access_manual_control", enabled)
    }

    /** Throws IllegalStateException with [message] unless [condition] holds. */
    @JvmStatic
    fun checkWithMessage(condition: Boolean, message: Any) {
        check(condition) { message.toString() }
    }

    /** Throws IllegalArgumentException with [template] filled with [count]; never returns. */
    @JvmStatic
    fun requiresCheck(template: String, count: Int): Nothing =
        throw IllegalArgumentException(String.format(java.util.Locale.US, template, count))

    /** Android 16's Advanced Protection is on (onboarding then checks the service heartbeat). */
    @JvmStatic
    fun isAdvancedProtectionEnabled(context: Context): Boolean = DeviceUtils.isAdvancedProtectionEnabled(context)
}
