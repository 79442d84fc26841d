/*
 * Fills an InfoSection with privacy-report tiles in one of two groups chosen by mode. Mode 0 adds
 * remote and file-I/O tiles that run ReportActionLambda modes 3 and 4. It also adds a quick-apply
 * profile tile whose click is a SwitchableAction. Any other mode adds source-code, local-data and
 * profile-mutation tiles bound to ReportActionLambda modes 0, 1 and 2. On all six tiles, both
 * long-press copy and the copy button are off.
 */
package app.about.tiles

import app.backup.BackupSelection
import app.list.SwitchableAction
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity

class PrivacyReportSectionLambda(
    private val activity: PrivacyReportActivity,
    private val profileState: BackupSelection,
    private val mode: Int
) : (InfoSection) -> Unit {
    override fun invoke(section: InfoSection) {
        when (mode) {
            0 -> {
                // The third positional argument is onClick, so each tile's ReportActionLambda runs
                // on tap.
                section.addTile(activity.getString(R.string.privacy_report_activity_title), activity.getString(R.string.privacy_report_remote_summary), ReportActionLambda(activity, 3), iconRes = R.drawable.ic_permissions, actionIconRes = R.drawable.ic_open, showCopyButton = false, enableLongPressCopy = false, showOpenButton = true)
                section.addTile(activity.getString(R.string.privacy_report_file_io_title), activity.getString(R.string.privacy_report_file_io_summary), ReportActionLambda(activity, 4), iconRes = R.drawable.ic_calendar, actionIconRes = R.drawable.ic_open, showCopyButton = false, enableLongPressCopy = false, showOpenButton = true)
                section.addTile(
                    title = activity.getString(R.string.privacy_profile_quick_apply_long_title),
                    subtitle = activity.getString(R.string.privacy_report_profile_line, BackupSelection.summarize(activity, profileState)),
                    onClick = SwitchableAction(7, activity, profileState),
                    iconRes = R.drawable.ic_backup,
                    actionIconRes = R.drawable.ic_open,
                    showCopyButton = false,
                    enableLongPressCopy = false,
                    showOpenButton = true
                )
            }

            else -> {
                section.addTile(activity.getString(R.string.privacy_report_source_code_title), activity.getString(R.string.privacy_report_source_code_summary), ReportActionLambda(activity, 0), iconRes = R.drawable.ic_source_code, actionIconRes = R.drawable.ic_open, showCopyButton = false, enableLongPressCopy = false, showOpenButton = true)
                // This tile uses the same BackupSelection summary as the mode 0 profile tile,
                // inside a different format string.
                section.addTile(activity.getString(R.string.privacy_report_local_data_title), activity.getString(R.string.privacy_report_local_data_line, BackupSelection.summarize(activity, profileState)), ReportActionLambda(activity, 1), iconRes = R.drawable.ic_brand_github_official, actionIconRes = R.drawable.ic_open, showCopyButton = false, enableLongPressCopy = false, showOpenButton = true)
                // Unlike its siblings, this tile has no open button or action icon. It uses a
                // tertiary text colour at full alpha, but it still runs ReportActionLambda mode 2
                // on tap.
                section.addTile(activity.getString(R.string.privacy_report_profile_mutation_title), activity.getString(R.string.privacy_report_profile_mutation_summary), ReportActionLambda(activity, 2), iconRes = R.drawable.ic_profile_edit, subtitleColorRes = R.color.app_text_tertiary, showCopyButton = false, showOpenButton = false, enableLongPressCopy = false, subtitleAlpha = 1f)
            }
        }
    }
}
