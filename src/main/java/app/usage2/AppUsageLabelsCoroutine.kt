/*
 * Fills the opens line and the blocked-attempts line of an app's detail screen for a day, week,
 * month or year. On the IO dispatcher it maps the period to a time-range preset and to label
 * strings. It reads the launch count for the package from the stored counts for that range. It
 * sums the per-day blocked-attempt counters kept in shared preferences. The results travel back in
 * a CountSummary, and both text views are set only after withContext has returned.
 */
package app.usage2

import android.content.Context
import app.cydevex.mode.CydevexPrefs
import app.cydevex.support.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppUsageLabelsCoroutine(
    private val activity: AppUsageDetailActivity,
    private val packageName: String,
    private val period: UsagePeriod,
) {
    suspend fun load() {
        val counts =
            withContext(Dispatchers.IO) {
                val windowPreset =
                    when (period) {
                        UsagePeriod.TODAY -> "today"
                        UsagePeriod.WEEK -> "week"
                        UsagePeriod.MONTH -> "month"
                        UsagePeriod.YEAR -> "year"
                    }
                // The pair is used as epoch milliseconds below, with end treated as exclusive in
                // name.
                val (start, endExclusive) = CydevexHelpers.getTimeRange(windowPreset)
                val labelRes =
                    when (period) {
                        UsagePeriod.TODAY -> R.string.usage_info_times_cid_today
                        UsagePeriod.WEEK -> R.string.usage_info_times_cid_week
                        UsagePeriod.MONTH -> R.string.usage_info_times_cid_month
                        UsagePeriod.YEAR -> R.string.usage_info_times_cid_year
                    }
                val blockedLabelRes =
                    when (period) {
                        UsagePeriod.TODAY -> R.string.usage_info_blocked_times_cid_today
                        UsagePeriod.WEEK -> R.string.usage_info_blocked_times_cid_week
                        UsagePeriod.MONTH -> R.string.usage_info_blocked_times_cid_month
                        UsagePeriod.YEAR -> R.string.usage_info_blocked_times_cid_year
                    }
                // A package missing from the returned map counts as 0 launches.
                val launchCount =
                    CydevexPrefs
                        .launchCountsBetween(
                            activity,
                            start,
                            endExclusive
                        )[packageName] ?: 0
                val blockedAttemptsCount =
                    if (packageName.isBlank() || endExclusive < start) {
                        0
                    } else {
                        val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                        val startCal = java.util.Calendar.getInstance().apply { timeInMillis = start }
                        val endCal = java.util.Calendar.getInstance().apply { timeInMillis = endExclusive }
                        // Both ends are moved to noon, so the loop steps through whole calendar
                        // days regardless of time of day. For example, a start at 23:59 and an end
                        // at 00:10 the next day become two noons a day apart, which gives two
                        // iterations.
                        listOf(startCal, endCal).forEach { cal ->
                            cal.set(java.util.Calendar.HOUR_OF_DAY, 12)
                            cal.set(java.util.Calendar.MINUTE, 0)
                            cal.set(java.util.Calendar.SECOND, 0)
                            cal.set(java.util.Calendar.MILLISECOND, 0)
                        }
                        var total = 0L
                        val cursor = startCal.clone() as java.util.Calendar
                        // The loop runs while the cursor is not after endCal, so the day holding
                        // endExclusive is also counted.
                        while (!cursor.after(endCal)) {
                            // Day key in yyyyMMdd form
                            val key =
                                cursor.get(java.util.Calendar.YEAR) * 10000 +
                                    (cursor.get(java.util.Calendar.MONTH) + 1) * 100 +
                                    cursor.get(java.util.Calendar.DAY_OF_MONTH)
                            // readAttemptCount is called as an extension on SharedPreferences
                            // brought into scope by with(CydevexPrefs). Each day reads its own
                            // key, blocked_attempt_<day>_<package>.
                            total += with(CydevexPrefs) { prefs.readAttemptCount("blocked_attempt_${key}_$packageName") }
                            cursor.add(java.util.Calendar.DAY_OF_YEAR, 1)
                        }
                        // The sum is kept as a Long and clamped to Int.MAX_VALUE, so large daily
                        // counters cannot wrap to a negative Int.
                        total.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
                    }
                CountSummary(labelRes, blockedLabelRes, launchCount, blockedAttemptsCount)
            }
        // Both lines reuse the total-usage format string, filling it with a label and the count
        // rendered as plain text.
        activity.binding.opensText.setText(activity.getString(R.string.usage_info_total_usage_today_format, activity.getString(counts.sessionsLabelRes), counts.sessionsCount.toString()))
        activity.binding.attemptsText.setText(activity.getString(R.string.usage_info_total_usage_today_format, activity.getString(counts.attemptsLabelRes), counts.attemptsCount.toString()))
    }
}
