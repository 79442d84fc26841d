package app.usage2

import android.content.Context
import app.cydevex.util.CydevexHelpers
import theming.ThemeColors

/** Chart helpers of the per-app detail: clamps, the accent colour, values and their summary. */
object RangeUtils {
    fun clampInt(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)

    fun clampLong(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)

    fun themeColor(context: Context): Int = ThemeColors.primaryColor(context)

    /** The chart shows milliseconds as they are; negative values count as none. */
    fun toChartData(context: Context, values: List<Long>, type: RangeType): List<Long> = values.map { it.coerceAtLeast(0L) }

    /** The chart's total, as the summary line shows it. */
    fun summary(context: Context, totalMs: Long, type: RangeType): String = CydevexHelpers.formatHoursMinutesSeconds(totalMs)
}
