package at.solmerel.cydevex.lite.E

import android.content.Context
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.UsagePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** The rules of the protection state that home, tiles, tags and the service read. */
@RunWith(RobolectricTestRunner::class)
class SwitchModeRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    @Test
    fun temporaryEnableHoldsThenRestoresTheStateAndProfileBefore() {
        prefs.edit().putString("current_profile", "Default").commit()
        SwitchModeManager.setEnabled(app, false)
        SwitchModeManager.startTempEnable(app, 60_000L, null, "Work")
        assertTrue(SwitchModeManager.computeEffectiveEnabled(app))
        assertEquals("Work", prefs.getString("current_profile", null))
        assertTrue(SwitchModeManager.enabledState.value)

        // The window ran out.
        prefs.edit().putLong("switch_mode_temp_enable_until", System.currentTimeMillis() - 1).commit()
        SwitchModeManager.expireTempEnable(app)
        assertFalse(SwitchModeManager.computeEffectiveEnabled(app))
        assertEquals("Default", prefs.getString("current_profile", null))
        assertFalse(SwitchModeManager.enabledState.value)
    }

    @Test
    fun temporaryDisableWinsUntilItEndsOrIsReset() {
        SwitchModeManager.setEnabled(app, true)
        SwitchModeManager.startTempDisable(app, 60_000L)
        assertFalse(SwitchModeManager.computeEffectiveEnabled(app))
        assertTrue(SwitchModeManager.getTempDisableRemainingMs(app) in 1..60_000L)
        SwitchModeManager.resetTemporaryState(app)
        assertTrue(SwitchModeManager.computeEffectiveEnabled(app))
        assertEquals(0L, SwitchModeManager.getTempDisableRemainingMs(app))
    }

    @Test
    fun enableOnlyLocksWhileProtectionIsOn() {
        prefs.edit().putBoolean("feature_access_enable_only", true).commit()
        SwitchModeManager.setEnabled(app, false)
        assertFalse(SwitchModeManager.isLocked(app))
        SwitchModeManager.setEnabled(app, true)
        assertTrue(SwitchModeManager.isLocked(app))
    }

    @Test
    fun forcedStateEndsRunningWindows() {
        SwitchModeManager.setEnabled(app, true)
        SwitchModeManager.startTempDisable(app, 60_000L)
        SwitchModeManager.setEnabled(app, true, true)
        assertTrue(SwitchModeManager.computeEffectiveEnabled(app))
    }

    /** The time protection was on counts when it goes off, split at midnight between the days. */
    @Test
    fun activeTimeIsCountedPerDayWhenProtectionGoesOff() {
        SwitchModeManager.setEnabled(app, true)
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        // On since ten minutes before midnight.
        prefs.edit().putLong("switch_mode_active_since_ms", today.timeInMillis - 600_000L).commit()
        SwitchModeManager.setEnabled(app, false)
        assertEquals(600_000L, prefs.getLong("cydevex_active_day_ms_" + UsagePrefs.dayKey(yesterday), 0L))
        assertEquals(600_000L + prefs.getLong("cydevex_active_day_ms_" + UsagePrefs.dayKey(today), 0L), prefs.getLong("cydevex_active_overall_ms", 0L))
    }
}
