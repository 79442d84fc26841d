package app.changelog

import android.content.Context
import app.backup.Category

// The index selects which of the two context-bound mappings this instance performs.
class ContextFunction(
    val context: Context,
    val index: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (index) {
            // Index 0 expects a String, any other index a Category; a mismatched argument throws
            // ClassCastException.
            0 -> ReleaseNotes2.describe(context, p1 as String)
            else -> {
                val category = p1 as Category
                "• ${category.label(context)}"
            }
        }
    }
}
