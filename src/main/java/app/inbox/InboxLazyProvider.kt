/*
 * A zero-argument function object whose mode selects an action on the inbox activity. Modes 0 and
 * 1 return the selection flag and the preferences file. Mode 2 clears the app filter, and any
 * other mode restores newest-first sort. Both of those persist the change, refresh the list and
 * return Unit.
 */
package app.inbox

import android.content.Context

import androidx.core.content.edit

import at.solmerel.cydevex.lite.feature.inbox.BlockedInboxActivity

class InboxLazyProvider(
    val activity: BlockedInboxActivity,
    val mode: Int,
) : () -> Any {
    override fun invoke(): Any {
        val b = activity
        when (mode) {
            0 -> return b.selectionMode
            1 -> return b.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            2 -> {
                b.appFilter = null
                b.prefs.edit {
                    remove("blocked_inbox_app_filter")
                }
                b.refreshList()
            }
            else -> {
                b.newestFirst = true
                b.prefs.edit {
                    putBoolean("blocked_inbox_sort_newest", true)
                }
                b.refreshList()
            }
        }
        return Unit
    }
}
