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
