/*
 * Sums this year's daily stored usage for one package into one entry per month, from January
 * through the current month. It reads the per-day preference keys directly after making sure the
 * usage prefs are loaded.
 */
package app.usage2

import android.content.Context
import app.cydevex.mode.UsagePrefs
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import java.util.Calendar

class MonthlyUsageLoader(
    private val activity: AppUsageDetailActivity,
    private val packageName: String
) {
    fun load(): List<MonthUsage> {
        // A blank package yields no months at all, not zero-valued ones.
        if (packageName.isBlank()) return emptyList()

        UsagePrefs.ensureLoaded(activity)

        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1

        // Months are 1-based, so in April this produces four entries.
        return (1..currentMonth).map { month ->
            val ms = if (packageName.isBlank()) {
                0L
            } else {
                UsagePrefs.ensureLoaded(activity)
                val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                // Noon avoids day shifts around daylight saving changes.
                val day = Calendar.getInstance().apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, RangeUtils.clampInt(month - 1, 0, 11))
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.HOUR_OF_DAY, 12)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                val monthIndex = day.get(Calendar.MONTH)
                var total = 0L
                // Walks forward one day at a time until the month changes, so a 30-day month reads
                // 30 keys.
                while (day.get(Calendar.MONTH) == monthIndex) {
                    // Days with no stored key count as zero.
                    total += prefs.getLong(
                        UsagePrefs.usageKey(UsagePrefs.dayKey(day), packageName),
                        0L
                    )
                    day.add(Calendar.DAY_OF_MONTH, 1)
                }
                total
            }
            MonthUsage(
                year = year,
                month = month,
                ms = ms
            )
        }
    }
}
