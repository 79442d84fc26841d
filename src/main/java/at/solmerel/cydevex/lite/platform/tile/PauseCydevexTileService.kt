package at.solmerel.cydevex.lite.platform.tile

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.widget.LiteActionReceiver

/** Pause tile: a tap pauses blocking for a while; a tap while paused ends the pause. */
class PauseCydevexTileService : TileService() {
    override fun onStartListening() {
        super.onStartListening()
        refreshTile()
    }

    override fun onClick() {
        super.onClick()
        LiteActionReceiver.togglePause(this)
        refreshTile()
    }

    fun refreshTile() {
        val tile = qsTile ?: return
        tile.state = if (SwitchModeManager.getTempDisableRemainingMs(this) > 0L) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()
    }
}
