/*
 * Robolectric tests of CydevexHelpers' emergency bypass, using the app's own "cydevex_prefs" file.
 * The first test runs the whole flow: activate, refuse a second use the same day, pause, then
 * resume. The second checks that the bypass never starts once its feature flag is stored as false.
 */
package at.solmerel.cydevex.lite.E

import android.content.Context
import app.cydevex.util.CydevexHelpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The emergency bypass's rules: 15 minutes once a day, pause and resume, off when the feature is switched off. */
@RunWith(RobolectricTestRunner::class)
class EmergencyBypassTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    @Test
    fun bypassRunsOncePerDayAndPauses() {
        assertFalse(CydevexHelpers.isEmergencyBypassActive(app))
        assertTrue(CydevexHelpers.activateEmergencyBypass(app))
        assertTrue(CydevexHelpers.isEmergencyBypassActive(app))
        // Right after activation the full 15 minutes remain.
        assertEquals(15, CydevexHelpers.getEmergencyBypassRemainingMinutes(app))
        assertTrue(CydevexHelpers.isEmergencyUsedToday(app))
        // A second use on the same day is refused.
        assertFalse(CydevexHelpers.activateEmergencyBypass(app))

        assertTrue(CydevexHelpers.pauseEmergencyBypass(app))
        assertTrue(CydevexHelpers.isEmergencyBypassPaused(app))
        // While paused the bypass counts as not active, and resume makes it active again.
        assertFalse(CydevexHelpers.isEmergencyBypassActive(app))
        assertTrue(CydevexHelpers.resumeEmergencyBypass(app))
        assertTrue(CydevexHelpers.isEmergencyBypassActive(app))
    }

    @Test
    fun switchedOffFeatureNeverBypasses() {
        // Switching the feature off is stored as false under this key, which activation must
        // respect.
        prefs.edit().putBoolean("emergency_bypass_feature_enabled", false).commit()
        assertFalse(CydevexHelpers.activateEmergencyBypass(app))
        assertFalse(CydevexHelpers.isEmergencyBypassActive(app))
    }
}
