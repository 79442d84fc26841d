/*
 * Turns a ReportSummary into rows of a given InfoSection, pairing each count with its label string
 * and adding it as a label and number tile.
 */
package app.about.tiles

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity

/** The privacy report's "configured" section: one row per count of [summary]. */
class ReportSummarySectionLambda(
    private val activity: PrivacyReportActivity,
    private val summary: ReportSummary,
) : (InfoSection) -> Unit {
    override fun invoke(section: InfoSection) {
        // The pairs' order is the tile order on screen, and each count is shown as plain digits,
        // so 0 shows as "0". Every tile is added without an open button.
        listOf(
            R.string.report_count_profiles to summary.usageProfiles,
            R.string.report_count_apps to summary.appsConfigured,
            R.string.report_count_locks to summary.locksConfigured,
            R.string.report_count_days to summary.dailyMetricDays,
            R.string.report_count_modes to summary.focusModesConfigured,
            R.string.report_count_inbox to summary.usageRecentRows,
            R.string.report_count_logs to summary.usageDebugRows,
        ).forEach { (label, count) -> section.addTile(activity.getString(label), count.toString(), showOpenButton = false) }
    }
}
