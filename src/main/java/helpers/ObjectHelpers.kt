package helpers

import android.content.Context
import android.provider.Settings

/** Small readers for the support report. */
object ObjectHelpers {
    /** A stored number of any type, or numeric text, as a Long; anything else is null. */
    fun toLongOrNull(value: Any?): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.toLongOrNull()
        else -> null
    }

    /** Whether one of this app's accessibility services is switched on in the system settings. */
    fun isAccessibilityEnabledInSettings(context: Context): Boolean =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            .orEmpty()
            .split(':')
            .any { it.startsWith(context.packageName + "/") }
}
