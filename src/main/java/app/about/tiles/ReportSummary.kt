package app.about.tiles

/** The privacy report's counts, in the order PrivacyReportActivity.loadSummary passes them. */
data class ReportSummary(
    val usageProfiles: Int,
    val appsConfigured: Int,
    val locksConfigured: Int,
    val dailyMetricDays: Int,
    val focusModesConfigured: Int,
    val usageRecentRows: Int,
    val usageDebugRows: Int,
)
