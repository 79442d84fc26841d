/*
 * Wires up the picker screen once the app list state has loaded. It filters the preselected
 * packages, builds the adapter with callbacks that read the activity's profile key and filter flag
 * each time they run, attaches the adapter to the list, and hooks up the search field and footer
 * button. When the state reports a positive count, the action button is shown and the footer gets
 * a plural total.
 */
package app.applist

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.changelog.BlockedAppChecker
import app.search.AbstractTextWatcher
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class PickerSetupTask(
    val activity: AppPickerActivity,
    val selectedPackages: Set<String>,
    val state: HomeActivityData,
    val list: RecyclerView,
    val searchField: TextInputEditText,
    val footerButton: Button,
    val actionButton: MaterialButton
) : Runnable {

    override fun run() {
        val a = activity
        // Only packages kept by filterBlocked start out checked. Any other package in
        // selectedPackages is dropped.
        val blocked = BlockedAppChecker.filterBlocked(a, selectedPackages)
        a.allItems = state.items
        // The lambdas read a.profileKey and a.blockedFilterOn.value on each call, so the adapter
        // sees later changes at its next bind.
        a.adapter = AppListAdapter(
            initialItems = state.items,
            initialSelection = blocked,
            getProfile = { a.profileKey },
            getIncludeSystem = { a.blockedFilterOn.value },
            onItemClick = { a.onAppClick(it) },
            onItemLongClick = { a.onAppLongClick(it) },
            onItemToggle = { entry, checked -> a.setChecked(entry, checked) },
            onCountChanged = { }
        )
        list.adapter = a.adapter
        searchField.addTextChangedListener(AbstractTextWatcher(a, 1))
        searchField.setOnEditorActionListener(
            EditorActionListener(searchField)
        )
        // Code 3 sends PickerClickListener to its save branch.
        footerButton.setOnClickListener(PickerClickListener(a, 3))
        val count = state.count
        // With a count of 0 or less, the action button and the footer summary are left as they
        // were.
        if (count > 0) {
            a.showActionButton(actionButton)
            val totalPhrase = a.resources.getQuantityString(R.plurals.app_picker_selected_total, count, count)
            AppPickerActivity.setButtonSummary(footerButton, totalPhrase)
        }
    }
}
