/*
 * Shows one section linking to other products, whose tiles SupportReportSender builds from the
 * store-search URL. getSectionSubtitle adds the search note only under that section's title.
 */
package at.solmerel.cydevex.lite.feature.about

import app.about.tiles.RowListActivity
import app.about.tiles.InfoTile
import app.about.tiles.SectionBuilder
import app.support.SupportReportSender
import at.solmerel.cydevex.lite.R

class OtherCydevexProductsActivity : RowListActivity() {

    override fun getScreenTitle() = getString(R.string.about_other_cydevex_products_screen_title)

    override fun getSectionSubtitle(sectionTitle: String): String? =
        getString(R.string.app_play_store_search_subtitle).takeIf { sectionTitle == getString(R.string.about_view_play_store) }

    override fun getRows(): List<InfoTile> {
        // Both links lead to the store search; the section's subtitle says so.
        val playStoreSearchUrl = getString(R.string.app_play_store_search_url)

        return SectionBuilder().apply {
            // One section with both products and their store links (SupportReportSender kind 5).
            section(getString(R.string.about_view_play_store)) {
                SupportReportSender(
                    receiver = this@OtherCydevexProductsActivity,
                    argument = playStoreSearchUrl,
                    payload = playStoreSearchUrl,
                    kind = 5,
                ).invoke(this)
            }
        }.tiles.toList()
    }
}
