/*
 * Starts the settings screen; the result is always true.
 */
package navigation

import android.app.Activity
import android.content.Intent
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity

/** Opens Settings from a bottom navigation. */
object SettingsLauncher {
    @JvmStatic
    fun open(activity: Activity, reuse: Boolean): Boolean {
        val intent = Intent(activity, SettingsActivity::class.java)
        // With reuse, a settings screen already in the task comes to the top, closing the screens
        // above it.
        if (reuse) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
        return true
    }
}
