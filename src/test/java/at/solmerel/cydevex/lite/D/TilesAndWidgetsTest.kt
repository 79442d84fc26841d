package at.solmerel.cydevex.lite.D

import android.content.Intent
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.platform.tile.CydevexTileService
import at.solmerel.cydevex.lite.platform.tile.PauseCydevexTileService
import at.solmerel.cydevex.lite.widget.LiteActionReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TilesAndWidgetsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun mainTileClickTurnsBlockingOnAndOff() {
        val tile = Robolectric.setupService(CydevexTileService::class.java)
        tile.onClick()
        assertTrue(SwitchModeManager.isSwitchEnabled(app))
        tile.onClick()
        assertFalse(SwitchModeManager.isSwitchEnabled(app))
    }

    @Test
    fun pauseTileStartsAndEndsAPause() {
        SwitchModeManager.setEnabled(app, true)
        val tile = Robolectric.setupService(PauseCydevexTileService::class.java)
        tile.onClick()
        assertTrue(SwitchModeManager.getTempDisableRemainingMs(app) > 0L)
        assertFalse(SwitchModeManager.computeEffectiveEnabled(app))
        tile.onClick()
        assertEquals(0L, SwitchModeManager.getTempDisableRemainingMs(app))
        assertTrue(SwitchModeManager.computeEffectiveEnabled(app))
    }

    @Test
    fun enableWidgetBroadcastTurnsBlockingOn() {
        assertFalse(SwitchModeManager.computeEffectiveEnabled(app))
        LiteActionReceiver().onReceive(app, Intent(LiteActionReceiver.ACTION_ENABLE))
        assertTrue(SwitchModeManager.computeEffectiveEnabled(app))
    }
}
