package at.solmerel.cydevex.lite.platform.tile

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.widget.LiteActionReceiver

/** Main Quick Settings tile: shows whether blocking is on and turns it on or off. */
class CydevexTileService : TileService() {
    override fun onStartListening() {
        super.onStartListening()
        refreshTile()
    }

    override fun onClick() {
        super.onClick()
        SwitchModeManager.setEnabled(this, !SwitchModeManager.computeEffectiveEnabled(this), true)
        LiteActionReceiver.updateWidgets(this)
        refreshTile()
    }

    fun refreshTile() {
        val tile = qsTile ?: return
        tile.state = if (SwitchModeManager.computeEffectiveEnabled(this)) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()
    }
}
