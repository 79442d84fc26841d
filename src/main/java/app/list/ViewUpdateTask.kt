/*
 * Runs one deferred view update on the main activity, chosen by kind.
 */
package app.list

import android.view.View
import at.solmerel.cydevex.lite.ui.MainActivity

class ViewUpdateTask(
    private val activity: MainActivity,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.cardSetup.visibility = View.GONE
                // Alpha is set back to 1 after hiding, so the card is fully opaque if it is shown
                // again.
                activity.cardSetup.alpha = 1f
            }
            1 -> activity.profileDropdown.dropDownWidth = activity.profileDropdown.width
            else -> {
                // An empty adapter is skipped. Otherwise every row is notified with the refresh
                // payload, which lets the adapter do a partial bind instead of a full rebind.
                val count = activity.blockedAdapter.itemCount
                if (count > 0) activity.blockedAdapter.notifyItemRangeChanged(0, count, MainActivity.REFRESH_PAYLOAD)
            }
        }
    }
}
