package app.search

import android.text.Editable
import android.text.TextWatcher
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity

/** The picker's search field: each change filters the app list by the typed text. */
class AbstractTextWatcher(private val activity: AppPickerActivity, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.filterApps(s?.toString().orEmpty())
    }
}
