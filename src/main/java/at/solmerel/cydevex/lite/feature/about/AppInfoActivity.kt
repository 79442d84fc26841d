/*
 * Builds the app info rows from this package's own PackageInfo. The build number, version name,
 * last update date and that update's year go into one StatsLambda. That StatsLambda is shared by
 * the app, build and version sections through AppInfoSectionLambda kinds 0, 1 and 2. The links
 * section passes the help link and privacy policy URL to SupportReportSender kind 4.
 */
package at.solmerel.cydevex.lite.feature.about

import app.about.tiles.AppInfoSectionLambda
import app.about.tiles.InfoTile
import app.about.tiles.RowListActivity
import app.about.tiles.StatsLambda
import app.support.SupportReportSender
import at.solmerel.cydevex.lite.R
import cydevex.util.CydevexUtils
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/** App info: build and version (tap checks for an update, long-press opens advanced mode), links. */
class AppInfoActivity : RowListActivity() {

    override fun getScreenTitle() = getString(R.string.layout_pref_app_info)

    override fun getRows(): List<InfoTile> {
        val info = packageManager.getPackageInfo(packageName, 0)
        val updated = Calendar.getInstance().apply { timeInMillis = info.lastUpdateTime }
        // A null versionName is shown as an empty string.
        val state = StatsLambda(
            appBuild = info.longVersionCode.toString(),
            versionName = info.versionName.orEmpty(),
            sourceTime = DateFormat.getDateInstance().format(Date(info.lastUpdateTime)),
            copyrightYear = updated.get(Calendar.YEAR).toString(),
        )
        return CydevexUtils.buildRows { rows ->
            rows.section(getString(R.string.app_info_section_app), AppInfoSectionLambda(this, state, 0))
            rows.section(getString(R.string.app_info_section_build), AppInfoSectionLambda(this, state, 1))
            rows.section(getString(R.string.app_info_section_version), AppInfoSectionLambda(this, state, 2))
            rows.section(getString(R.string.app_info_section_links)) {
                SupportReportSender(
                    receiver = this@AppInfoActivity,
                    argument = getString(R.string.info_help_web_link),
                    payload = getString(R.string.app_privacy_policy_url),
                    kind = 4,
                ).invoke(this)
            }
        }
    }
}
