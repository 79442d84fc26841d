/*
 * Loads one package's detail screen for a chosen period. A block runs on the IO dispatcher and
 * decides whether the total-usage line is written. The counts for the period are then loaded in
 * every case.
 */
package app.usage2

import app.cydevex.mode.UsagePrefs
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppUsageDetailLoadCoroutine(
    private val activity: AppUsageDetailActivity,
    private val packageName: String,
    private val period: UsagePeriod,
) {
    suspend fun load() {
        @Suppress("UNCHECKED_CAST")
        if (withContext(Dispatchers.IO, AppUsageDetailCoroutine(activity, null) as suspend CoroutineScope.() -> Boolean)) {
            // This runs after withContext returns, so the read and the text update happen in the
            // caller's context, not on IO.
            val totalMs = UsagePrefs.totalUsageMs(activity, packageName)
            activity.binding.usageText.setText(
                activity.getString(
                    R.string.usage_info_total_usage_today_format,
                    activity.getString(R.string.usage_info_usage_considered),
                    CydevexHelpers.formatHoursMinutesSeconds(totalMs)
                )
            )
        }
        // This runs whether the IO block returned true or false, so counts are loaded even when
        // the total line is left untouched.
        activity.loadCounts(packageName, period)
    }
}
