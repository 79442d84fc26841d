package cydevex.util

import app.about.tiles.InfoTile
import app.about.tiles.SectionBuilder

/** Builds the rows of an about screen (RowListActivity) from section blocks. */
object CydevexUtils {
    fun buildRows(block: (SectionBuilder) -> Unit): List<InfoTile> = SectionBuilder().also(block).tiles

    fun buildList(block: (SectionBuilder) -> Unit): List<InfoTile> = buildRows(block)
}
