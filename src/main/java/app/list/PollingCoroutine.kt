package app.list

import at.solmerel.cydevex.lite.ui.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal class PollingCoroutine(private val activity: MainActivity) {
    // Refreshes the activity once per second until the surrounding job is cancelled.
    suspend fun run() {
        while (true) {
            // Cancellation is checked before each refresh, so a cancelled job never calls
            // refreshStatus again.
            val job = kotlin.coroutines.coroutineContext[Job]
            if (job != null && !job.isActive) {
                return
            }
            activity.refreshStatus()
            // delay is cancellable, so cancellation during the wait also ends the loop.
            delay(1000L)
        }
    }
}
