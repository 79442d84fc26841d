package app.cydevex.util2

import android.content.Context
import androidx.core.content.edit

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
}
