package app.onboarding.card

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.usage2.AppUsageInfo
import app.usage2.UsageStatsHelper
import app.usage2.UsageSummary
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity

private const val WEEK_MS = 7L * 24 * 60 * 60 * 1000

/** The last seven days of usage, top five apps; null without usage access. */
fun loadWeek(activity: OnboardingActivity): UsageSummary? {
    if (!OnboardingActivity.hasUsageStatsAccess(activity)) return null
    val end = System.currentTimeMillis()
    return UsageStatsHelper.queryUsageSummary(activity, end - WEEK_MS, end, 5, null)
}

/**
 * Fills the usage preview card: the week's total, then one card per top app. A container that
 * was rebound meanwhile (its tag is no longer cardTag) is left alone.
 */
suspend fun showCurrentUsage(
    cachedUsage: UsageSummary?,
    activity: OnboardingActivity,
    container: LinearLayout,
    cardTag: Any,
    accent: Int,
    density: Float,
) {
    val usage = cachedUsage ?: loadCached(activity)
    if (container.tag !== cardTag) return
    container.removeAllViews()
    if (usage == null) {
        container.visibility = View.GONE
        return
    }
    val palette = buildPalette(container, accent)
    container.addView(TextView(activity).apply {
        text = activity.getString(R.string.onboarding_usage_total, formatUsage(usage.totalTimeMs))
        textSize = 16f
        typeface = Typeface.DEFAULT_BOLD
        setPadding(0, 0, 0, (4 * density).toInt())
    })
    usage.apps.forEachIndexed { i, app ->
        container.addView(createAppCard(activity, app.label, app.usageMs, app.icon, palette[i % 7], false))
    }
}

private fun formatUsage(ms: Long): String {
    val minutes = (ms / 60_000L).toInt()
    return if (minutes >= 60) String.format("%dh %02dm", minutes / 60, minutes % 60) else String.format("%dm", minutes)
}
