package app.rules

import android.content.Context
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers

/** The rule state the protection notification reads. */
object ProfileRules {
    /** Does the profile allow a chosen set of apps (allow mode with apps)? */
    fun hasRules(context: Context, profile: String): Boolean = CydevexHelpers.getAllowedApps(context, profile).isNotEmpty()

    /** Is protection paused for a while (a running temporary disable)? */
    fun isPaused(context: Context): Boolean = SwitchModeManager.getTempDisableRemainingMs(context) > 0L
}
