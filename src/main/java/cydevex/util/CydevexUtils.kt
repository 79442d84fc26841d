package cydevex.util

import android.app.Activity
import android.content.Intent
import app.about.tiles.InfoTile
import app.about.tiles.SectionBuilder

/** Builds the rows of an about screen (RowListActivity); opens screens. */
object CydevexUtils {
    /** Starts [intent] from [activity], then finishes [activity] when [finish] is set. */
    @JvmStatic
    fun startActivityOptionallyFinish(activity: Activity, intent: Intent, finish: Boolean) {
        activity.startActivity(intent)
        if (finish) activity.finish()
    }

    fun buildRows(block: (SectionBuilder) -> Any?): List<InfoTile> = SectionBuilder().also { block(it) }.tiles

    fun buildList(block: (SectionBuilder) -> Any?): List<InfoTile> = buildRows(block)
}
