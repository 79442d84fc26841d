/*
 * Collects switch-mode state only while the activity is started. repeatOnLifecycle cancels
 * collection on stop and creates a fresh observer on each start.
 */
package app.usage2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity

class LifecycleUsageObserver(
    private val activity: AppUsageDetailActivity
) {
    suspend fun observe() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            UsageStateObserver(activity).observe()
        }
    }
}
