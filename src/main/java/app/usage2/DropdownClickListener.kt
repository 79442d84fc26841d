package app.usage2

import android.view.View
import android.widget.AutoCompleteTextView

/** Opens the filter dialog's drop-down list on a tap; [kind] only tells the fields apart. */
class DropdownClickListener(private val field: AutoCompleteTextView, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) = field.showDropDown()
}
