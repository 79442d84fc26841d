/*
 * Handles clicks for several ActivityHistoryActivity controls, with the mode picking the action: a
 * date picker, a reset to today, dialogs(), or a filter dialog built here. The filter dialog seeds
 * two ObjectRefs with the activity's current filter and sort order. Its dropdown listeners write
 * only into those refs. The positive button passes both refs to DialogClickListener, and
 * cancelling discards them.
 */
package app.usage2

import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity

internal class HistoryClickListener(private val activity: ActivityHistoryActivity, private val mode: Int) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (mode) {
            0 -> activity.showDatePicker()
            1 -> {
                activity.customStart = null
                activity.customEnd = null
                activity.range = app.usage2.HistoryRange.TODAY
                // Runs only after both custom bounds are cleared and the range is set.
                activity.reloadHistory()
            }
            2 -> activity.dialogs().show()
            else -> {
                // The throwaway FrameLayout supplies layout params for the dialog root, and
                // attachToRoot false leaves the view unattached so the dialog can host it.
                val dialogView = activity.layoutInflater.inflate(at.solmerel.cydevex.lite.R.layout.dialog_history_filter, android.widget.FrameLayout(activity), false)
                val categoryField = dialogView.findViewById<com.google.android.material.textfield.MaterialAutoCompleteTextView>(at.solmerel.cydevex.lite.R.id.categoryField)
                val sortField = dialogView.findViewById<com.google.android.material.textfield.MaterialAutoCompleteTextView>(at.solmerel.cydevex.lite.R.id.sortField)
                val containsInput = dialogView.findViewById<android.view.View>(at.solmerel.cydevex.lite.R.id.containsInput)
                val categoryLabel = dialogView.findViewById<android.widget.TextView>(at.solmerel.cydevex.lite.R.id.categoryFieldLabel)
                categoryLabel.text = activity.getString(at.solmerel.cydevex.lite.R.string.history_filter_category_label)

                // Labels follow enum declaration order, so a dropdown position is also an index
                // into categoryEntries, which ItemSelectListener relies on.
                val categoryEntries = app.usage2.HistoryFilter.values().toList()
                val categoryLabels = categoryEntries.map { activity.getString(it.labelRes) }
                // The sort labels list below is built from this list in the same order, so a click
                // position indexes straight into sortOptions.
                val sortOptions = listOf(Pair(app.usage2.SortOrder.NEWEST, activity.getString(at.solmerel.cydevex.lite.R.string.history_filter_sort_newest)), Pair(app.usage2.SortOrder.OLDEST, activity.getString(at.solmerel.cydevex.lite.R.string.history_filter_sort_oldest)))

                // The refs are mutable holders shared by the dropdown listeners and the positive
                // button.
                val selectedCategory = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
                selectedCategory.element = activity.historyFilter
                val selectedSort = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
                selectedSort.element = activity.sortOrder

                categoryField.setAdapter(app.list.TextArrayAdapter(activity, ArrayList(categoryLabels)))
                // Passing false sets the text without filtering the dropdown, so every category
                // stays listed.
                categoryField.setText(activity.getString(activity.historyFilter.labelRes), false)
                // An out-of-range position falls back to the activity's current historyFilter.
                categoryField.setOnItemClickListener(app.usage2.ItemSelectListener(selectedCategory, categoryEntries, activity))
                categoryField.setOnClickListener(DropdownClickListener(categoryField, 3))

                sortField.setAdapter(app.list.TextArrayAdapter(activity, ArrayList(sortOptions.map { it.second })))
                // This throws NoSuchElementException if activity.sortOrder is neither NEWEST nor
                // OLDEST.
                val currentSort = sortOptions.first { it.first == activity.sortOrder }
                sortField.setText(currentSort.second, false)
                // Mode 0 takes the default branch, storing the SortOrder half of the picked pair.
                sortField.setOnItemClickListener(app.usage2.FilterItemClickListener(selectedSort, sortOptions, 0))
                sortField.setOnClickListener(DropdownClickListener(sortField, 2))

                // This dialog filters only by category and sort, so the text input is hidden.
                containsInput.visibility = android.view.View.GONE

                // The negative button has a null listener, so it just dismisses the dialog.
                val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                    .setTitle(at.solmerel.cydevex.lite.R.string.filters)
                    .setView(dialogView)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(at.solmerel.cydevex.lite.R.string.depth, app.support.DialogClickListener(activity, selectedCategory, selectedSort, 6))
                app.cydevex.support.CydevexHelpers.showStyledDialog(dialog)
            }
        }
    }
}
