/*
 * Writes two log entries under different tags and opens ActivityHistoryActivity to check that both
 * are shown. It then sets the filter to HistoryFilter.BLOCKS and calls applyFilters, after which
 * only the block entry may remain on screen.
 */
package at.solmerel.cydevex.lite.C

import app.cydevex.mode.CydevexPrefs
import app.usage2.HistoryFilter
import at.solmerel.cydevex.lite.B.texts
import at.solmerel.cydevex.lite.C.UsageFixture.app
import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityHistoryTest {
    /** Today's log by category, and the filter keeps one category. */
    @Test
    fun showsAndFiltersTheLog() {
        // Two tags, BlockScreen and SwitchMode, give the filter something to tell apart.
        CydevexPrefs.appendLog(app, "BlockScreen", "Blocked com.example.mail")
        CydevexPrefs.appendLog(app, "SwitchMode", "Protection switched on")
        val activity = Robolectric.buildActivity(ActivityHistoryActivity::class.java).setup().get()
        // The screen's texts are joined into one string, which also serves as the failure message.
        val all = texts(activity.content).joinToString("\n")
        assertTrue(all, "Blocked com.example.mail" in all && "Protection switched on" in all)

        activity.filter = HistoryFilter.BLOCKS
        // Setting filter alone does not redraw the list; applyFilters rebuilds it from the current
        // filter.
        activity.applyFilters()
        val blocks = texts(activity.content).joinToString("\n")
        assertTrue(blocks, "Blocked com.example.mail" in blocks)
        // The SwitchMode line must be gone once the BLOCKS filter is applied.
        assertEquals(blocks, false, "Protection switched on" in blocks)
    }
}
