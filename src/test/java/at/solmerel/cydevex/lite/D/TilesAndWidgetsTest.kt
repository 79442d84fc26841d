/*
 * Robolectric tests of the quick-settings tiles, home-screen widgets and the enable broadcast,
 * each checked against SwitchModeManager's state. Switching blocking on by hand only works after
 * paid() marks a purchase, so the enable paths are tried before and after it. The NFC write tile
 * is given a proxy for the System UI binder so its activity start can be caught, and widget taps
 * are followed through the router activity they start.
 */
package at.solmerel.cydevex.lite.D

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.entry.ActionLauncherActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import at.solmerel.cydevex.lite.platform.tile.NfcWriteTileService
import at.solmerel.cydevex.lite.widget.NfcWriteWidgetProvider
import at.solmerel.cydevex.lite.widget.PauseBlockerWidgetProvider
import java.lang.reflect.Proxy
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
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
    /**
     * A getter, so each use asks RuntimeEnvironment for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A purchase as only test code may make it appear. */
    private fun paid() = app.getSharedPreferences("cydevex_prefs", 0).edit().putBoolean("premium_from_play", true).commit()

    @Test
    fun mainTileClickTurnsBlockingOnAndOff() {
        // Without a purchase, the first tap must leave blocking off.
        val tile = Robolectric.setupService(CydevexTileService::class.java)
        // Switching on by hand is premium, as on the home screen.
        tile.onClick()
        assertFalse(SwitchModeManager.isSwitchEnabled(app))
        paid()
        tile.onClick()
        assertTrue(SwitchModeManager.isSwitchEnabled(app))
        tile.onClick()
        assertFalse(SwitchModeManager.isSwitchEnabled(app))
        // While a pause shows the tile off, a tap turns blocking on.
        SwitchModeManager.setEnabled(app, true)
        SwitchModeManager.startTempDisable(app, 60_000L)
        tile.onClick()
        assertTrue(SwitchModeManager.computeEffectiveEnabled(app))
    }

    @Test
    fun pauseTileStartsAndEndsAPause() {
        SwitchModeManager.setEnabled(app, true)
        // Blocking is switched on first, so a pause can be started and seen in the effective
        // state.
        val tile = Robolectric.setupService(PauseCydevexTileService::class.java)
        tile.onClick()
        assertTrue(SwitchModeManager.getTempDisableRemainingMs(app) > 0L)
        assertFalse(SwitchModeManager.computeEffectiveEnabled(app))
        // A second tap ends the pause early, so none of it remains and blocking is effective
        // again.
        tile.onClick()
        assertEquals(0L, SwitchModeManager.getTempDisableRemainingMs(app))
        assertTrue(SwitchModeManager.computeEffectiveEnabled(app))
    }

    /** The NFC write tile, bound by System UI, opens the tag writer. */
    @Test
    fun nfcWriteTileOpensTheWriter() {
        val tile = Robolectric.setupService(NfcWriteTileService::class.java)
        var started: PendingIntent? = null
        // The proxy implements the hidden IQSService interface and keeps the PendingIntent given
        // to startActivity as its second argument; every other call returns null.
        val systemUi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Class.forName("android.service.quicksettings.IQSService"))) { _, method, args ->
            if (method.name == "startActivity") started = args[1] as PendingIntent
            null
        }
        // The tile reaches System UI through its mService field, so setting the proxy there is
        // what lets onClick start the writer.
        ReflectionHelpers.setField(tile, "mService", systemUi)
        tile.onClick()
        assertEquals(NfcWriterActivity::class.java.name, shadowOf(started!!).savedIntent.component!!.className)
    }

    /** Placed widgets, tapped: the pause widget pauses blocking, the NFC write widget opens the writer through the router. */
    @Test
    fun placedWidgetsActOnTap() {
        SwitchModeManager.setEnabled(app, true)
        // The shadow creates widgets of a given provider and layout and returns their inflated
        // views, so their click handlers can be run.
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val pause = manager.getViewFor(manager.createWidget(PauseBlockerWidgetProvider::class.java, R.layout.widget_action))
        pause.findViewById<View>(R.id.widget_root).performClick()
        // The pause widget's tap is handled through posted work, so the looper is drained before
        // the state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SwitchModeManager.computeEffectiveEnabled(app))
        val write = manager.getViewFor(manager.createWidget(NfcWriteWidgetProvider::class.java, R.layout.widget_action))
        write.findViewById<View>(R.id.widget_root).performClick()
        // The widget starts ActionLauncherActivity; building it with that intent shows where it
        // forwards.
        val router = Robolectric.buildActivity(ActionLauncherActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(NfcWriterActivity::class.java.name, shadowOf(router).nextStartedActivity.component!!.className)
    }

    @Test
    fun enableWidgetBroadcastTurnsBlockingOn() {
        // Without a purchase the enable broadcast must leave blocking off.
        LiteActionReceiver().onReceive(app, Intent(LiteActionReceiver.ACTION_ENABLE))
        assertFalse(SwitchModeManager.computeEffectiveEnabled(app))
        paid()
        LiteActionReceiver().onReceive(app, Intent(LiteActionReceiver.ACTION_ENABLE))
        assertTrue(SwitchModeManager.computeEffectiveEnabled(app))
    }
}
