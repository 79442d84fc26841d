/*
 * Runs a PollingCoroutine each time the activity reaches STARTED, and cancels it when the activity
 * drops below STARTED.
 */
package app.list

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import at.solmerel.cydevex.lite.ui.MainActivity

internal class LifecycleLaunchCoroutine(private val activity: MainActivity) {
    suspend fun run() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            PollingCoroutine(activity).run()
        }
    }
}
