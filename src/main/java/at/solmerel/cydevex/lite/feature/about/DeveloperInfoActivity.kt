/*
 * Shows a screen with one section holding a single developer tile. Tapping the tile opens the
 * project URL, its copy action yields the same URL, and it shows an open button.
 */
package at.solmerel.cydevex.lite.feature.about

import app.about.tiles.RowListActivity
import app.about.tiles.InfoTile
import app.about.tiles.SectionBuilder
import infoscreen.ProductLinkLambda
import at.solmerel.cydevex.lite.R

class DeveloperInfoActivity : RowListActivity() {

    override fun getScreenTitle() = getString(R.string.about_developer_screen_title)

    override fun getRows(): List<InfoTile> {
        // Falls back to the app name when the developer string is empty after the prefix
        val developer = getString(R.string.app_developer).removePrefix("Developer: ").trim()
            .ifBlank { getString(R.string.app_name) }

        val url = getString(R.string.app_github_url)
        // The builder collects tiles section by section, and toList hands back a list separate
        // from the builder's.
        return SectionBuilder().apply {
            section(getString(R.string.about_github_repository)) {
                addTile(
                    title = developer,
                    subtitle = getString(R.string.app_developer_subtitle),
                    onClick = ProductLinkLambda(this@DeveloperInfoActivity, url, 0),
                    copyValue = url,
                    showOpenButton = true,
                )
            }
        }.tiles.toList()
    }
}
