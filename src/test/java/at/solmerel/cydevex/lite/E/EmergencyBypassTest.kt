package at.solmerel.cydevex.lite.E

import android.content.Context
import app.cydevex.mode.EmergencyPinStore
import app.cydevex.util.CydevexHelpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue 3, emergency PIN: the stored PIN, the once-a-day 15-minute bypass, pause and resume. */
@RunWith(RobolectricTestRunner::class)
class EmergencyBypassTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    @Test
    fun bypassRunsOncePerDayAndPauses() {
        prefs.edit().putString("pref_emergency_pin", "4711").commit()
        assertEquals("4711", EmergencyPinStore.getPin(app))

        assertFalse(CydevexHelpers.isEmergencyBypassActive(app))
        assertTrue(CydevexHelpers.activateEmergencyBypass(app))
        assertTrue(CydevexHelpers.isEmergencyBypassActive(app))
        assertEquals(15, CydevexHelpers.getEmergencyBypassRemainingMinutes(app))
        assertTrue(CydevexHelpers.isEmergencyUsedToday(app))
        // A second use on the same day is refused.
        assertFalse(CydevexHelpers.activateEmergencyBypass(app))

        assertTrue(CydevexHelpers.pauseEmergencyBypass(app))
        assertTrue(CydevexHelpers.isEmergencyBypassPaused(app))
        assertFalse(CydevexHelpers.isEmergencyBypassActive(app))
        assertTrue(CydevexHelpers.resumeEmergencyBypass(app))
        assertTrue(CydevexHelpers.isEmergencyBypassActive(app))
    }

    @Test
    fun switchedOffFeatureNeverBypasses() {
        prefs.edit().putBoolean("emergency_bypass_feature_enabled", false).commit()
        assertFalse(CydevexHelpers.activateEmergencyBypass(app))
        assertFalse(CydevexHelpers.isEmergencyBypassActive(app))
    }
}
