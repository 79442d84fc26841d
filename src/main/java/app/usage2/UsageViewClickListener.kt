/*
 * Handles two kinds of click on the screen unlocks screen. Kind 2 opens a date range picker preset
 * to the activity's custom days and hands the confirmed range to DateRangeSelectionHandler through
 * LambdaHolder. Any other kind inflates the app filter dialog and binds its profile and sort
 * dropdowns to refs seeded from the activity. On OK, it passes those refs and the hidden
 * descending box to ActionClickListener kind 3. Picks only change the refs, so the activity is
 * untouched until OK, and Cancel simply drops them.
 */
package app.usage2

import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.util.Pair
import app.handlers.ActionClickListener
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlocksActivity
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlin.jvm.internal.Ref

/** Screen unlocks: kind 2 picks the custom days again, any other kind opens the profile and sort filter. */
class UsageViewClickListener(private val activity: ScreenUnlocksActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 2) {
            val now = System.currentTimeMillis()
            // The date range picker selects whole days as UTC midnights, so both ends are cut to a
            // UTC day start. Each missing end falls back to now, so with neither set the selection
            // is today alone.
            val picker = MaterialDatePicker.Builder.dateRangePicker()
                .setSelection(Pair(
                    ScreenUnlocksActivity.utcDayStart(activity.customStartMillis ?: now),
                    ScreenUnlocksActivity.utcDayStart(activity.customEndMillis ?: now),
                ))
                .build()
            picker.addOnPositiveButtonClickListener(LambdaHolder(DateRangeSelectionHandler(activity, 0), 5))
            picker.show(activity.supportFragmentManager, "screen_unlocks_custom_range")
            return
        }
        val layout = activity.layoutInflater.inflate(R.layout.dialog_app_filters, FrameLayout(activity), false)
        layout.findViewById<TextView>(R.id.header).text = activity.getString(R.string.filters)
        val scopes = listOf(UnlockProfileScope.ALL to R.string.profile_all, UnlockProfileScope.CURRENT_PROFILE to R.string.profile_current)
        val sorts = listOf(
            UnlockSortField.NEWEST to R.string.unlocks_sort_newest,
            UnlockSortField.OLDEST to R.string.unlocks_sort_oldest,
            UnlockSortField.LONGEST to R.string.unlocks_sort_longest,
            UnlockSortField.SHORTEST to R.string.unlocks_sort_shortest,
        )
        // These refs are shared: bind's item listeners write the user's pick into them, and the OK
        // listener reads them later. They start at the activity's current profile filter and sort
        // order.
        val scope = Ref.ObjectRef<Any>().apply { element = activity.profileFilter }
        val sort = Ref.ObjectRef<Any>().apply { element = activity.sortOrder }
        bind(layout.findViewById(R.id.profile_filter), scopes, scope)
        bind(layout.findViewById(R.id.sort_filter), sorts, sort)
        // The dialog has no use for the descending box: each sort names its own order.
        val descending = layout.findViewById<CheckBox>(R.id.system_apps_check).apply { isChecked = activity.sortDescending; visibility = View.GONE }
        MaterialAlertDialogBuilder(activity)
            .setView(layout)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, ActionClickListener(activity, scope, sort, descending, 3))
            .show()
    }

    /**
     * Fills a dropdown with the labels of choices, shows the label whose value equals target's
     * current element, and writes the value of each later pick into target. Labels and choices
     * share indexes, so the clicked position maps straight back to its value.
     */
    private fun bind(field: MaterialAutoCompleteTextView, choices: List<kotlin.Pair<Any, Int>>, target: Ref.ObjectRef<Any>) {
        val labels = choices.map { activity.getString(it.second) }
        field.setAdapter(ArrayAdapter(activity, android.R.layout.simple_list_item_1, labels))
        // If the current value matches no choice, indexOfFirst gives -1 and coerceAtLeast(0) shows
        // the first label, while target keeps the unmatched value until a pick. Passing false
        // keeps the dropdown from filtering its list by this text.
        field.setText(labels[choices.indexOfFirst { it.first == target.element }.coerceAtLeast(0)], false)
        field.setOnItemClickListener { _, _, position, _ -> target.element = choices[position].first }
    }
}
