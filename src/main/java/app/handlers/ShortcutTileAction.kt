/*
 * Runs the click of one shortcut entry built by ShortcutSectionBuilder. It forwards the click to
 * DisplayShortcutsActivity either as a request to add a quick settings tile or as a request to pin
 * a home screen widget. It keeps no state beyond the activity and the kind.
 */
package app.handlers

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.DisplayShortcutsActivity
import at.solmerel.cydevex.lite.platform.tile.NfcWriteTileService
import at.solmerel.cydevex.lite.platform.tile.PauseCydevexTileService
import at.solmerel.cydevex.lite.platform.tile.CydevexTileService
import at.solmerel.cydevex.lite.widget.EnableCydevexWidgetProvider
import at.solmerel.cydevex.lite.widget.LiteHubWidgetProvider
import at.solmerel.cydevex.lite.widget.NfcWriteWidgetProvider
import at.solmerel.cydevex.lite.widget.PauseBlockerWidgetProvider

/**
 * Click action for one shortcut entry, with kind picking the target: 0 is the NFC write tile, 1
 * the pause tile, 2 to 5 home screen widgets, and any other value the main Cydevex tile.
 */
class ShortcutTileAction(
    private val activity: DisplayShortcutsActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Tile requests pass the icon, the TileService class and a label, all read from
            // resources when the click happens.
            0 ->
                activity.requestAddTile(
                    R.drawable.ic_nfc,
                    NfcWriteTileService::class.java,
                    activity.getString(R.string.tile_label_nfc_write),
                )
            1 ->
                activity.requestAddTile(
                    R.drawable.ic_check_circle,
                    PauseCydevexTileService::class.java,
                    activity.getString(R.string.tile_label_pause_cydevex),
                )
            // Widget requests pass only the provider class.
            2 -> activity.requestPinWidget(LiteHubWidgetProvider::class.java)
            3 -> activity.requestPinWidget(PauseBlockerWidgetProvider::class.java)
            4 -> activity.requestPinWidget(NfcWriteWidgetProvider::class.java)
            5 -> activity.requestPinWidget(EnableCydevexWidgetProvider::class.java)
            else ->
                activity.requestAddTile(
                    R.drawable.ic_cydevex,
                    CydevexTileService::class.java,
                    activity.getString(R.string.tile_label_cydevex),
                )
        }
    }
}
