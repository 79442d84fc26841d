/*
 * Holds the backup categories a user chose and renders them as text: describeLines gives a
 * bulleted list and summarize a one-line summary, both in Category declaration order.
 */
package app.backup

import at.solmerel.cydevex.lite.R
import android.content.Context

data class BackupSelection(
    val categories: Set<Category>
) {
    fun includesCategory(category: Category): Boolean {
        return category in categories
    }

    /**
     * Lists included categories in Category declaration order, one bullet per line; an empty
     * selection gives a single "empty" bullet instead of a blank string.
     */
    fun describeLines(context: Context): String {
        return Category.values()
            .filter(::includesCategory)
            .joinToString(separator = "\n") { "• ${it.label(context)}" }
            .ifBlank { "• ${context.getString(R.string.local_backup_selection_empty)}" }
    }

    companion object {
        fun summarize(context: Context, selection: BackupSelection): String {
            if (selection.allCategoriesIncluded) {
                return context.getString(R.string.local_backup_selection_all)
            }

            val labels = Category.values()
                .filter(selection::includesCategory)
                .map { it.label(context) }
            if (labels.isEmpty()) {
                return context.getString(R.string.local_backup_selection_empty)
            }
            // Up to four labels are joined with commas; with six labels, the plural resource gets
            // the first four joined and 2 as the quantity.
            if (labels.size <= 4) {
                return labels.joinToString()
            }

            // Show the first four labels and count the rest
            return context.resources.getQuantityString(
                R.plurals.local_backup_selection_summary_other,
                labels.size - 4,
                labels.take(4).joinToString(),
                labels.size - 4
            )
        }
    }

    /**
     * The keys keep the iteration order of categories, because linkedSetOf preserves insertion
     * order.
     */
    val categoryNames: Set<String> = categories.mapTo(linkedSetOf()) { it.key }
    /**
     * True only when every Category value is present; summarize checks it first, so a full
     * selection prints the "all" string instead of listing labels.
     */
    val allCategoriesIncluded: Boolean = categories.containsAll(Category.values().toSet())
}
