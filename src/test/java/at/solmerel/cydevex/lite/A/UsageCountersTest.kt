/*
 * Records usage through the stats functions, clears the in-memory caches, and reads the totals
 * back from storage. Per-profile totals for one app add up (30000 + 45000 = 75000 in "Default",
 * 10000 in "Work") and are kept apart from the app total of 85000.
 */
package at.solmerel.cydevex.lite.A

import app.cydevex.mode.UsagePrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stats.clearProfileUsage
import stats.clearUsage
import stats.getProfileUsageMs
import stats.recordAppUsage
import stats.recordProfileUsage

/** The usage the service measures adds up per profile and app, and outlives the service's cache. */
@RunWith(RobolectricTestRunner::class)
class UsageCountersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun usageAddsUpPerProfileAndSurvivesClearingTheCache() {
        clearUsage(app)
        clearProfileUsage(app)
        recordProfileUsage(app, "Default", "com.example.game", 30_000L)
        recordProfileUsage(app, "Default", "com.example.game", 45_000L)
        recordProfileUsage(app, "Work", "com.example.game", 10_000L)
        recordAppUsage(app, "com.example.game", 85_000L)
        // A negative amount is ignored, so "Default" still reads 75000 afterwards.
        recordProfileUsage(app, "Default", "com.example.game", -5L)
        // Clearing again just before the reads shows the totals come from storage, not from a
        // cache.
        clearUsage(app)
        clearProfileUsage(app)
        assertEquals(75_000L, getProfileUsageMs(app, "Default", "com.example.game"))
        assertEquals(10_000L, getProfileUsageMs(app, "Work", "com.example.game"))
        assertEquals(85_000L, UsagePrefs.totalUsageMs(app, "com.example.game"))
    }
}
