/*
 * Turns blocking on by hand or starts and ends a pause, then pushes the new state to the tiles and
 * home-screen widgets. onReceive sends each widget action to enableManually or togglePause, and
 * these are static so a launcher shortcut can call them too. Both end with updateWidgets. It asks
 * the two tile services to start listening, and it sends an ACTION_APPWIDGET_UPDATE broadcast to
 * each provider that has placed widgets, so their onUpdate reads the state again.
 */
package at.solmerel.cydevex.lite.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.service.quicksettings.TileService
import android.widget.Toast
import app.access.FeatureAccess
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.platform.tile.CydevexTileService
import at.solmerel.cydevex.lite.platform.tile.PauseCydevexTileService

/** Receives the widgets' button broadcasts and changes the blocking state. */
class LiteActionReceiver : BroadcastReceiver() {
    /**
     * Any other action is ignored and nothing is redrawn.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_ENABLE -> enableManually(context)
            ACTION_PAUSE -> togglePause(context)
        }
    }

    companion object {
        const val ACTION_ENABLE = "at.solmerel.cydevex.lite.action.WIDGET_ENABLE"
        const val ACTION_PAUSE = "at.solmerel.cydevex.lite.action.WIDGET_PAUSE"
        /**
         * 15 * 60,000 ms = 900,000 ms, a fifteen-minute pause.
         */
        const val PAUSE_MS = 15 * 60_000L

        /** Turns blocking on by hand (enable widget, ENABLE launcher shortcut). */
        @JvmStatic
        fun enableManually(context: Context) {
            // A non-null refusal is shown as a toast and ends the call, so the state and the
            // widgets stay as they were.
            FeatureAccess.manualSwitchRefusal(context, true)?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                return
            }
            // This is the same reset that togglePause uses to end a pause, so enabling by hand
            // also ends a running pause.
            SwitchModeManager.resetTemporaryState(context)
            SwitchModeManager.setEnabled(context, true)
            updateWidgets(context)
        }

        /** Pauses blocking for [PAUSE_MS], or ends a running pause. */
        @JvmStatic
        fun togglePause(context: Context) {
            // Any time left means a pause is running and a tap ends it. Otherwise a tap starts a
            // new fifteen-minute pause, so taps alternate between the two.
            if (SwitchModeManager.getTempDisableRemainingMs(context) > 0L) {
                SwitchModeManager.resetTemporaryState(context)
            } else {
                SwitchModeManager.startTempDisable(context, PAUSE_MS)
            }
            updateWidgets(context)
        }

        /** Redraws every placed widget, and asks the tiles to redraw, with the current state. */
        @JvmStatic
        fun updateWidgets(context: Context) {
            for (tile in listOf(CydevexTileService::class.java, PauseCydevexTileService::class.java)) {
                // A failure for one tile is swallowed, so the other tile and the widgets are still
                // updated.
                runCatching { TileService.requestListeningState(context, ComponentName(context, tile)) }
            }
            // Without a manager the tiles were still asked to redraw, but no widget is.
            val manager = AppWidgetManager.getInstance(context) ?: return
            for (provider in listOf(
                LiteHubWidgetProvider::class.java, PauseBlockerWidgetProvider::class.java,
                NfcWriteWidgetProvider::class.java, EnableCydevexWidgetProvider::class.java,
            )) {
                val ids = manager.getAppWidgetIds(ComponentName(context, provider))
                // Providers with no placed widgets get no broadcast.
                if (ids.isNotEmpty()) {
                    // An explicit update intent carrying the placed ids makes that provider run
                    // onUpdate for exactly those ids.
                    context.sendBroadcast(
                        Intent(context, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                    )
                }
            }
        }
    }
}
