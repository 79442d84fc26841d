/*
 * Fills an InfoSection with shortcut entries for DisplayShortcutsActivity. Kind 0 adds three quick
 * settings tile entries with a chevron action icon, and any other kind adds four home screen
 * widget entries with a widgets action icon. Each entry's click is a ShortcutTileAction whose kind
 * number picks the request, so the numbers here must stay in step with the when branches in that
 * class.
 */
package app.handlers

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.DisplayShortcutsActivity
import app.about.tiles.InfoSection

class ShortcutSectionBuilder(
    private val activity: DisplayShortcutsActivity,
    private val kind: Int,
) : (InfoSection) -> Unit {
    override fun invoke(section: InfoSection) {
        // Only 0 gets the tile list; every other value, not just 1, builds the widget list.
        when (kind) {
            0 -> {
                // Kind 6 has no case in ShortcutTileAction and falls to its else branch, which
                // requests the main Cydevex tile.
                section.addTile(
                    title = activity.getString(R.string.about_internal_flash_bang_title),
                    subtitle = activity.getString(R.string.about_internal_flash_bang_summary),
                    onClick = ShortcutTileAction(activity, 6),
                    iconRes = R.drawable.ic_cydevex,
                    actionIconRes = R.drawable.ic_chevron_right,
                )
                // ShortcutTileAction kind 0 requests the NFC write tile.
                section.addTile(
                    title = activity.getString(R.string.about_internal_item_tags_title),
                    subtitle = activity.getString(R.string.about_internal_item_tags_summary),
                    onClick = ShortcutTileAction(activity, 0),
                    iconRes = R.drawable.ic_nfc,
                    actionIconRes = R.drawable.ic_chevron_right,
                )
                // Kind 1 requests the pause tile.
                section.addTile(
                    title = activity.getString(R.string.about_internal_item_pause_cydevex_title),
                    subtitle = activity.getString(R.string.about_internal_item_pause_cydevex_summary),
                    onClick = ShortcutTileAction(activity, 1),
                    iconRes = R.drawable.ic_check_circle,
                    actionIconRes = R.drawable.ic_chevron_right,
                )
            }
            else -> {
                // Kind 2 asks to pin LiteHubWidgetProvider. Entries in this branch use the widgets
                // action icon instead of the chevron.
                section.addTile(
                    title = activity.getString(R.string.about_quick_access_widgets_launch_title),
                    subtitle = activity.getString(R.string.about_quick_access_widgets_launch_summary),
                    onClick = ShortcutTileAction(activity, 2),
                    iconRes = R.drawable.ic_widget,
                    actionIconRes = R.drawable.ic_widgets,
                )
                // Kind 3 asks to pin PauseBlockerWidgetProvider.
                section.addTile(
                    title = activity.getString(R.string.about_quick_access_widgets_pause_title),
                    subtitle = activity.getString(R.string.about_quick_access_widgets_pause_summary),
                    onClick = ShortcutTileAction(activity, 3),
                    iconRes = R.drawable.ic_widget_pause,
                    actionIconRes = R.drawable.ic_widgets,
                )
                // Kind 4 asks to pin NfcWriteWidgetProvider.
                section.addTile(
                    title = activity.getString(R.string.about_quick_access_widgets_tag_title),
                    subtitle = activity.getString(R.string.about_quick_access_widgets_tag_summary),
                    onClick = ShortcutTileAction(activity, 4),
                    iconRes = R.drawable.ic_widget_nfc,
                    actionIconRes = R.drawable.ic_widgets,
                )
                // Kind 5 asks to pin EnableCydevexWidgetProvider. A new widget entry would need a
                // new ShortcutTileAction branch, because an unmatched kind requests the main tile
                // instead.
                section.addTile(
                    title = activity.getString(R.string.about_quick_access_widgets_cydevex_title),
                    subtitle = activity.getString(R.string.about_quick_access_widgets_cydevex_summary),
                    onClick = ShortcutTileAction(activity, 5),
                    iconRes = R.drawable.ic_widget_cydevex,
                    actionIconRes = R.drawable.ic_widgets,
                )
            }
        }
    }
}
