/*
 * Handles a long press in one of several ways, chosen by the integer kind, and casts target and
 * payload to the types that kind expects. Kind 0 handles an info tile row. The tile's own
 * long-click callback takes priority. If there is none, the tile's copy value goes to the
 * clipboard when copying is enabled. Kinds 1 and 3 (and any other kind) pass the payload to the
 * adapter's long-click callback and return its Boolean. Kind 2 calls the app list callback and
 * always reports the press as consumed.
 */
package app.about.tiles

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import app.applist.AppEntry
import app.applist.AppListAdapter
import app.handlers.PairedTagItemHandler
import app.inbox.InboxItemAction
import app.inbox.ItemListAdapter
import app.cydevex.mode.BlockedNotificationEvent
import app.cydevex.mode.TagMeta
import at.solmerel.cydevex.lite.R

class LongClickHandler(val kind: Int, val target: Any, val payload: Any) :
    View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        when (kind) {
            // Tile long-click / long-press copy handling.
            0 -> {
                val info: InfoTile = target as InfoTile
                val handler = info.onLongClick
                // If the tile's callback returns anything that is not a Boolean, the press counts
                // as handled (true).
                if (handler != null) return handler.invoke() as? Boolean ?: true
                return if (info.enableLongPressCopy) {
                    // For kind 0 the payload must be the hosting RowListActivity, which passes
                    // itself when binding rows.
                    val context: Context = payload as RowListActivity
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText("Cydevex", info.copyValue),
                    )
                    Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show()
                    true
                } else {
                    // Returning false leaves the long press unconsumed.
                    false
                }
            }
            1 -> {
                val inboxAdapter = target as ItemListAdapter
                val onLongClick = inboxAdapter.onItemLongClick
                return (onLongClick as InboxItemAction).invoke(payload as BlockedNotificationEvent) as Boolean
            }
            2 -> {
                val adapter = target as AppListAdapter
                val appEntry = payload as AppEntry
                // The press is consumed even when no callback is set.
                adapter.onItemLongClick?.invoke(appEntry)
                return true
            }
            else -> {
                // Every kind other than 0, 1 and 2 is handled as this tag case.
                val tagAdapter = target as ItemListAdapter
                val onLongClick = tagAdapter.onItemLongClick
                return (onLongClick as PairedTagItemHandler).invoke(payload as TagMeta) as Boolean
            }
        }
    }
}
