/*
 * Handles a dialog button press on the blocked inbox, with the action picked by the mode given at
 * construction. Mode 0 resets the app filter and the newest-first sort. Mode 1 deletes all stored
 * events unless the activity is read-only. Any other mode deletes only the selected events. After
 * either deletion, events are reloaded and then the views are updated.
 */
package app.inbox

import android.content.Context
import android.content.DialogInterface

import androidx.core.content.edit

import app.util.ParcelUtils

import at.solmerel.cydevex.lite.feature.inbox.BlockedInboxActivity

class InboxDialogClickListener(
    val activity: BlockedInboxActivity,
    val mode: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val b = activity
        when (mode) {
            0 -> {
                // The fields and the stored preference keys are changed together, so the in-memory
                // state and the persisted state stay in step.
                b.appFilter = null
                b.newestFirst = true
                val sharedPreferences = b.prefs

                sharedPreferences.edit {
                    remove("blocked_inbox_app_filter")
                    putBoolean("blocked_inbox_sort_newest", true)
                }
                b.refreshList()
            }
            1 -> if (!b.isReadOnly()) {
                b.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    .edit {
                        remove("blocked_inbox_events")
                        // The update timestamp is written in the same edit as the removal, so both
                        // are applied together.
                        putLong(
                            "blocked_inbox_events_updated_at",
                            System.currentTimeMillis()
                        )
                    }
                // The reload must come before updateViews, or the views would still show the
                // events that were just deleted.
                b.loadEvents()
                b.updateViews()
            }
            else -> {
                // Picks the events whose key is in selectedIds and removes each one separately. An
                // empty selection removes nothing but still reloads.
                b.allEvents.filter {
                    BlockedInboxActivity.eventKey(it) in b.selectedIds
                }.forEach {
                    ParcelUtils.removeBlockedEvent(b, it)
                }
                b.loadEvents()
                b.updateViews()
            }
        }
    }
}
