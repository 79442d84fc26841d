/*
 * Checks whether the app's own accessibility service appears in the system's colon-separated list
 * of enabled services.
 */
package app.accessibility

import android.content.ComponentName
import android.content.Context
import android.provider.Settings

/** Whether the app's accessibility service is switched on in the system settings. */
object AccessibilityUtils {
    private const val SERVICE = "at.solmerel.cydevex.lite.blocking.CydevexAccessibilityService"

    fun isServiceEnabled(ctx: Context): Boolean {
        // A null setting is read as no service enabled.
        val enabled = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        val own = ComponentName(ctx.packageName, SERVICE)
        // Entries are compared as parsed ComponentNames, so the short ".Service" form also
        // matches, and an entry that fails to parse never matches.
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == own }
    }
}
