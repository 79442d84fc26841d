package at.solmerel.cydevex.lite.E

import android.content.Context
import app.cydevex.mode.ActivityHistory
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.KeyValue
import app.cydevex.mode.SwitchModeUsage
import app.cydevex.mode.UsageRecordStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** The stores behind active time, screen-on intervals and the activity history. */
@RunWith(RobolectricTestRunner::class)
class StatsStoresTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    @Test
    fun activeTimeIsSplitAtMidnight() {
        val midnight = Calendar.getInstance().apply {
            set(2026, Calendar.MARCH, 2, 0, 0, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        SwitchModeUsage.recordActiveInterval(app, midnight - 600_000L, midnight + 1_200_000L)
        assertEquals(600_000L, prefs.getLong("cydevex_active_day_ms_20260301", 0L))
        assertEquals(1_200_000L, prefs.getLong("cydevex_active_day_ms_20260302", 0L))
        assertEquals(1L, prefs.getLong("cydevex_active_day_sessions_20260301", 0L))
        assertEquals(1_800_000L, prefs.getLong("cydevex_active_overall_ms", 0L))
    }

    @Test
    fun aLongerCopyOfAScreenOnIntervalReplacesTheStoredOne() {
        UsageRecordStore.save(app, listOf(KeyValue(1_000L, 5_000L)))
        UsageRecordStore.save(app, listOf(KeyValue(1_000L, 9_000L), KeyValue(1_000L, 2_000L)))
        val key = prefs.all.keys.single { UsageRecordStore.isRecordKey(it) }
        assertEquals(9_000L, UsageRecordStore.readRecord(prefs, key).end)
    }

    @Test
    fun historyKeepsEachLogLineOnceUnderItsDay() {
        CydevexPrefs.appendLog(app, "Profiles", "Manual toggle action=enable")
        val first = ActivityHistory.loadMap(app)
        val second = ActivityHistory.loadMap(app)
        assertEquals(first, second)
        val lines = first.values.single().split('\u001e')
        assertEquals(1, lines.size)
        assertTrue(lines[0].contains("[Profiles] Manual toggle action=enable"))
    }
}
