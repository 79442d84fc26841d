package app.about.tiles

/** The build facts the app-info screen shows (AppInfoSectionLambda). */
data class StatsLambda(
    val appBuild: String,
    val versionName: String,
    val sourceTime: String,
    val copyrightYear: String,
)
