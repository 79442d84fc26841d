/*
 * Loads today's hourly usage for one package off the main thread, then pushes the values, the "00"
 * to "23" hour labels and a summary into the detail activity's chart.
 */
package app.usage2

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class DayChartUpdater(
    private val activity: AppUsageDetailActivity,
    private val packageName: String
) {
    suspend fun update() {
        val data = withContext(Dispatchers.IO) {
            HourlyUsageLoader(activity, packageName).load()
        }

        // The user may have switched period while the load ran, so stale results are dropped.
        if (activity.period != ChartPeriod.TODAY) return

        activity.values = data

        // Each bucket index becomes a two-digit label, so 24 values give "00" to "23".
        val labels = data.indices.map {
            String.format(Locale.getDefault(), "%02d", it)
        }

        activity.xLabels = labels
        activity.b.chart.setValues(activity.values)
        activity.b.chart.setXAxisLabels(labels)

        val text = RangeUtils.summary(
            activity,
            activity.values.sum(),
            RangeType.TODAY
        )

        activity.setSummaryText(
            R.string.stats_summary_today,
            text
        )
    }
}
