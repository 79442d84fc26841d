/*
 * Menu-item handler that shows an info dialog with a single OK button. Kind 0 uses the active-time
 * title and message; any other kind uses the most-used-apps ones. The dialog is displayed through
 * CydevexHelpers.showStyledDialog. Both branches return true, so the click is always reported as
 * handled.
 */
package app.usage2

import android.view.MenuItem
import app.cydevex.support.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeActivity
import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class UsageInfoMenuListener(
    private val host: AppCompatActivity,
    private val kind: Int,
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            0 -> {
                // For kind 0 the host must be an ActiveTimeActivity, otherwise this cast throws
                // ClassCastException.
                val activity = host as ActiveTimeActivity
                val builder = MaterialAlertDialogBuilder(activity)
                builder.setTitle(R.string.active_time_info_title)
                builder.setMessage(R.string.active_time_info_message)
                // With a null listener the OK button only dismisses the dialog.
                builder.setPositiveButton(android.R.string.ok, null)
                CydevexHelpers.showStyledDialog(builder)
                return true
            }
            else -> {
                // Any kind other than 0 requires a MostUsedAppsActivity host, or this cast throws.
                val activity = host as MostUsedAppsActivity
                val builder = MaterialAlertDialogBuilder(activity)
                builder.setTitle(R.string.most_used_apps_info_title)
                builder.setMessage(R.string.most_used_apps_info_message)
                builder.setPositiveButton(android.R.string.ok, null)
                CydevexHelpers.showStyledDialog(builder)
                return true
            }
        }
    }
}
