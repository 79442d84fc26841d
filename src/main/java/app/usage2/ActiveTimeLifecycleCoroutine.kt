/*
 * Calls the activity's refresh immediately and then every 30 seconds, but only while it is at
 * least STARTED; repeatOnLifecycle cancels the loop when it drops below STARTED and restarts it on
 * return.
 */
package app.usage2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeActivity
import kotlinx.coroutines.delay

class ActiveTimeLifecycleCoroutine(
    private val activity: ActiveTimeActivity,
) {
    suspend fun start() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (true) {
                activity.refresh()
                delay(30_000L)
            }
        }
    }
}
