package at.solmerel.cydevex.lite.feature.about

import app.about.tiles.RowListActivity
import app.about.tiles.Section
import app.about.tiles.SectionBuilder
import app.support.SupportReportSender
import at.solmerel.cydevex.lite.R

class OtherCydevexProductsActivity : RowListActivity() {

    override fun getScreenTitle() = getString(R.string.about_other_cydevex_products_screen_title)

    override fun getRows(): List<Section> {
        // Both strings are read once, before building the rows, and are handed to the tile's
        // action.
        val playStoreSearchUrl = getString(R.string.app_play_store_search_url)
        val subtitle = getString(R.string.app_play_store_search_subtitle)

        return SectionBuilder().apply {
            // Builds one section with a single tile; selecting it passes the search URL and
            // subtitle to SupportReportSender.
            addSimpleTile(
                label = getString(R.string.about_view_play_store),
                onSelected = SupportReportSender(
                    activity = this@OtherCydevexProductsActivity,
                    url = playStoreSearchUrl,
                    subtitle = subtitle
                )
            )
        }.rows.toList()
    }
}
