package app.usage2

import android.graphics.drawable.Drawable

/** One app's usage in a range: time and its share of the range's total (0..1). */
data class AppUsageInfo(
    val packageName: String,
    val label: String,
    val icon: Drawable?,
    val usageMs: Long,
    val percent: Float,
) {
    val title: String get() = label
    val durationMs: Long get() = usageMs
    val totalMs: Long get() = usageMs
}

/** The usage list's rows are the same records. */
typealias AppUsage = AppUsageInfo
