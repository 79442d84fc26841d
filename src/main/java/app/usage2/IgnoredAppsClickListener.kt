/*
 * Click handler shared by buttons of the ignored-apps screen, with the action chosen by kind. Kind
 * 0 performs back navigation. Any other kind saves both package selections from the activity, sets
 * a flag in cydevex_prefs, shows a toast and finishes the screen.
 */
package app.usage2

import android.content.Context
import android.view.View
import android.widget.Toast
import app.cydevex.util3.CydevexUtils
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity

class IgnoredAppsClickListener(
    private val activity: IgnoredUsageAppsActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                activity.onBackPressedDispatcher.onBackPressed()
                return
            }
            else -> {
                // Both lists are written on every save, whichever section is on screen, so edits
                // made to either one are kept.
                CydevexUtils.saveResolvedPackages(activity, "usage_insights_ignored_packages", activity.ignoredPackages)
                // apply() writes asynchronously; the flag is set after the ignored list is saved
                // and before the hidden list.
                activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("usage_insights_default_hidden_initialized_v1", true)
                    .apply()
                CydevexUtils.saveResolvedPackages(activity, "app_picker_hidden_packages", activity.hiddenPackages)
                Toast.makeText(activity, R.string.usage_info_ignored_saved, Toast.LENGTH_SHORT).show()
                activity.finish()
                return
            }
        }
    }
}
