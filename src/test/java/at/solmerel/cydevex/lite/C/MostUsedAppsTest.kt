// Area C's screen tests wait in src/test/pending while the usage screens wait in build/excluded.txt
// (for app.cydevex.support.CydevexHelpers, FilterListener, TaskRunner, ReceiverLambda). Once the
// screens compile, move these files to src/test/java/at/solmerel/cydevex/lite/C/; they passed
// against the screens with those helpers filled in.
package at.solmerel.cydevex.lite.C

import at.solmerel.cydevex.lite.B.texts
import at.solmerel.cydevex.lite.C.UsageFixture.today
import at.solmerel.cydevex.lite.C.UsageFixture.use
import at.solmerel.cydevex.lite.C.UsageFixture.waitFor
import app.usage2.DateRangeSelectionHandler
import app.usage2.LambdaHolder
import app.usage2.RangePreset
import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MostUsedAppsTest {
    /** Today's events give each app's time and share, ranked. */
    @Test
    fun ranksTodaysApps() {
        UsageFixture.setUp()
        use("com.example.mail", today(0, 10), today(0, 40))
        use("com.example.maps", today(0, 50), today(1, 0))
        val activity = Robolectric.buildActivity(MostUsedAppsActivity::class.java).setup().get()
        waitFor { "Mail" in texts(activity.content) }
        val shown = texts(activity.content)
        // 30 minutes of 40 are Mail's (75 %), 10 are Maps' (25 %); Mail ranks first.
        assertTrue(shown.toString(), shown.contains("40m 00s"))
        assertTrue(shown.toString(), shown.indexOf("Mail") < shown.indexOf("Maps"))
        assertTrue(shown.toString(), shown.any { "30m 00s" in it && "75.0%" in it })
        assertTrue(shown.toString(), shown.any { "10m 00s" in it && "25.0%" in it })
    }

    /** A range picked in the date picker reaches the screen: local midnight to the end day's last millisecond. */
    @Test
    fun takesThePickedRange() {
        UsageFixture.setUp()
        val activity = Robolectric.buildActivity(MostUsedAppsActivity::class.java).setup().get()
        val utc = java.util.TimeZone.getTimeZone("UTC")
        fun utcDay(d: Int) = java.util.Calendar.getInstance(utc).apply { clear(); set(2026, 2, d) }.timeInMillis
        LambdaHolder(DateRangeSelectionHandler(activity, 1), 4).onPositiveButtonClick(androidx.core.util.Pair(utcDay(3), utcDay(1)))
        assertEquals(RangePreset.CUSTOM, activity.rangePreset)
        val start = java.util.Calendar.getInstance().apply { clear(); set(2026, 2, 1) }.timeInMillis
        val end = java.util.Calendar.getInstance().apply { clear(); set(2026, 2, 4) }.timeInMillis - 1
        assertEquals(start, activity.customStartMs)
        assertEquals(end, activity.customEndMs)
    }

    /** Without usage access the screen says so and offers the system setting. */
    @Test
    fun asksForUsageAccess() {
        UsageFixture.setUp(granted = false)
        val activity = Robolectric.buildActivity(MostUsedAppsActivity::class.java).setup().get()
        val idle = activity.getString(at.solmerel.cydevex.lite.R.string.most_used_apps_status_idle_desc)
        waitFor { idle in texts(activity.content) }
        assertEquals(false, texts(activity.content).contains("Mail"))
    }
}
