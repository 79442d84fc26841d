/*
 * Loads this year's monthly usage for one package off the main thread. It then sets the chart
 * values, localized short month labels and a year summary on the detail activity, unless the
 * period changed meanwhile.
 */
package app.usage2

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DateFormatSymbols

class YearChartUpdater(
    private val activity: AppUsageDetailActivity,
    private val packageName: String
) {
    suspend fun update() {
        val data =
            withContext(Dispatchers.IO) {
                MonthlyUsageLoader(activity, packageName).load()
            }

        // Results are dropped if the user left the year view during the load.
        if (activity.period != ChartPeriod.YEAR) return

        val values = data.map { it.ms }

        activity.values =
            RangeUtils.toChartData(activity, values, RangeType.YEAR)

        val months = DateFormatSymbols.getInstance().shortMonths

        val labels = data.map {
            // The month index is clamped into 0..11 for lookup. A missing or blank name falls back
            // to the month number, such as "3".
            months.getOrNull(RangeUtils.clampInt(it.month - 1, 0, 11))
                .orEmpty()
                .trim()
                .ifBlank { it.month.toString() }
        }

        activity.xLabels = labels

        activity.b.chart
            .setValues(activity.values)

        activity.b.chart
            .setXAxisLabels(labels)

        val text = RangeUtils.summary(
            activity,
            activity.values.sum(),
            RangeType.YEAR
        )

        activity.setSummaryText(
            R.string.stats_summary_year,
            text
        )
    }
}
