package at.solmerel.cydevex.lite.platform.tile

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import android.widget.Toast
import app.access.FeatureAccess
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
        val on = !SwitchModeManager.computeEffectiveEnabled(this)
        // The home switch's rule holds here too (premium to switch on by hand, "enable only").
        FeatureAccess.manualSwitchRefusal(this, on)?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            return
        }
        SwitchModeManager.setEnabled(this, on, true)
        LiteActionReceiver.updateWidgets(this)
        refreshTile()
    }

    fun refreshTile() {
        val tile = qsTile ?: return
        tile.state = if (SwitchModeManager.computeEffectiveEnabled(this)) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()
    }
}
