package app.about.tiles

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.AppInfoActivity

class AppInfoSectionLambda(
    private val activity: AppInfoActivity,
    private val state: StatsLambda,
    private val mode: Int
) : (InfoSection) -> Unit {
    override fun invoke(section: InfoSection) {
        when (mode) {
            0 -> {
                section.addTile(activity.getString(R.string.debug_app_build), state.appBuild, iconRes = R.drawable.ic_code_tags)
                // Click runs AppInfoAction mode 1, the update-info request. Long click falls to
                // its else branch, which enables advanced mode and opens its screen. Copy on long
                // press is off, so it does not clash with the long-click action.
                section.addTile(
                    title = activity.getString(R.string.backup_debug_check_act_title),
                    subtitle = "2.2.7 (227)",
                    onClick = AppInfoAction(activity, 1),
                    onLongClick = AppInfoAction(activity, 2),
                    iconRes = R.drawable.ic_brand_github_official,
                    actionIconRes = R.drawable.ic_brand_github_official,
                    enableLongPressCopy = false,
                    showOpenButton = true
                )
            }
            1 -> {
                section.addTile(activity.getString(R.string.debug_build_type), "Release", iconRes = R.drawable.ic_tag_text_outline, enableLongPressCopy = true, showOpenButton = false)
                section.addTile(
                    title = activity.getString(R.string.debug_application_id),
                    subtitle = "at.solmerel.cydevex.lite",
                    onClick = AppInfoAction(activity, state),
                    iconRes = R.drawable.ic_identifier,
                    enableLongPressCopy = true,
                    showOpenButton = true
                )
            }

            else -> {
                // This is the only tile in this file with a copy button and its own copied-toast
                // text.
                section.addTile(
                    title = activity.getString(R.string.debug_version_name),
                    subtitle = state.versionName,
                    iconRes = R.drawable.ic_brand_github_official,
                    copiedToast = activity.getString(R.string.debug_version_copied_toast),
                    enableLongPressCopy = true,
                    showCopyButton = true,
                    showOpenButton = false
                )
                section.addTile(activity.getString(R.string.debug_source_time), state.sourceTime, iconRes = R.drawable.ic_date, enableLongPressCopy = true, showOpenButton = false)
                section.addTile(activity.getString(R.string.debug_copyright_year), state.copyrightYear, iconRes = R.drawable.ic_date, enableLongPressCopy = true, showOpenButton = false)
            }
        }
    }
}
