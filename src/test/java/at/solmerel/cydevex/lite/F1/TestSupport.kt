package at.solmerel.cydevex.lite.F1

import android.content.Context
import app.statistics.UsageRepository

/**
 * Leaves the statistics repository as a new process finds it: each Robolectric test has its own
 * Application, while the repository object outlives the test.
 */
fun resetUsageRepository(context: Context) {
    UsageRepository.beginWipe(context)
    for ((name, value) in listOf("appContext" to null, "wiping" to false)) {
        UsageRepository::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}

/**
 * Waits for the start-up work that earlier tests' Applications queued on the shared start-up
 * thread; run late, it would reopen the statistics database under the current test.
 */
fun awaitStartupWork() {
    at.solmerel.cydevex.lite.app.CydevexLiteApp.startupExecutor.submit {}.get()
}
