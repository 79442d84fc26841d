package app.usage2

import android.view.View
import at.solmerel.cydevex.lite.feature.usage.AppLaunchDetailActivity
import at.solmerel.cydevex.lite.feature.usage.AppLaunchesActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity

/**
 * The usage screens' kinds of the merged click listener: 15 opens an app's launches, any other kind
 * (18) an app's usage detail.
 */
class ActionClickListener2(private val kind: Int, private val first: Any, private val second: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            15 -> {
                val activity = first as AppLaunchesActivity
                val app = second as LaunchAppSummary
                val (start, end) = activity.resolveRange(activity.datePeriod)
                activity.startActivity(AppLaunchDetailActivity.intent(activity, app.packageName, app.label, start, end, app.launchCount))
            }
            else -> {
                val activity = first as MostUsedAppsActivity
                val app = second as AppUsageInfo
                activity.startActivity(AppUsageDetailActivity.intent(activity, app.packageName, app.label))
            }
        }
    }
}
