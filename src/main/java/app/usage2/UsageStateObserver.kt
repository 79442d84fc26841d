/*
 * Forwards every value of the switch-mode enabled flow to the activity's render. The call suspends
 * for as long as collection lasts.
 */
package app.usage2

import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity

class UsageStateObserver(
    private val activity: AppUsageDetailActivity
) {
    suspend fun observe() {
        SwitchModeManager.enabledFlow
            .collect { activity.render(it) }
    }
}
