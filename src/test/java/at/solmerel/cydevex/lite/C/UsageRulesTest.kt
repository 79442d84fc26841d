package at.solmerel.cydevex.lite.C

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import app.cydevex.support.CydevexHelpers
import app.statistics.AppSession
import app.usage2.UsageStatsHelper
import at.solmerel.cydevex.lite.C.UsageFixture.app
import at.solmerel.cydevex.lite.C.UsageFixture.today
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class UsageRulesTest {
    /** A launch is a new streak: back-to-back resumes count once, going home lets the next count; the app itself and the system UI never count. */
    @Test
    fun countsLaunchStreaks() {
        UsageFixture.setUp()
        val usm = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        var t = today(0, 1)
        for (pkg in listOf("com.example.mail", "com.example.mail", "com.android.launcher3", "com.example.mail", "com.android.systemui", app.packageName, "com.example.chat")) {
            usm.addEvent(pkg, t, UsageEvents.Event.ACTIVITY_RESUMED)
            t += 60_000
        }
        assertEquals(mapOf("com.example.mail" to 2, "com.example.chat" to 1),
            UsageStatsHelper.countLaunchesFromEvents(app, today(0, 0), today(1, 0)))
    }

    /** A session lying inside another of the same app is counted once. */
    @Test
    fun overlappingSessionsMergeIntoOne() {
        assertEquals(listOf(AppSession("com.example.mail", 0, 10_000)),
            CydevexHelpers.mergeUsageSessions(listOf(AppSession("com.example.mail", 0, 10_000), AppSession("com.example.mail", 5_000, 8_000))))
    }

    /** On a 25-hour day the last hour takes what lies past the 24th; the split ends. */
    @Test
    fun hourSplitEndsOnALongDay() {
        val hours = LongArray(24)
        val hour = 3_600_000L
        val split = Thread {
            UsageStatsHelper.accumulateUsageSlicesFromEvents(Ref.ObjectRef<String?>().apply { element = "p" }, "p", hours, 0,
                Ref.LongRef().apply { element = 22 * hour }, 25 * hour, 25 * hour)
        }.apply { isDaemon = true; start(); join(10_000) }
        assertFalse(split.isAlive)
        assertEquals(listOf(hour, 2 * hour), hours.takeLast(2))
    }
}
