/*
 * Listens on the picker's search field and handles only the keyboard's search and done actions, by
 * hiding the keyboard and dropping focus.
 */
package app.applist

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText

/** The search field's "search" key closes the keyboard; the list already follows the text. */
class EditorActionListener(private val field: TextInputEditText) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false leaves every other action to the default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) return false
        val imm = field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(field.windowToken, 0)
        // Focus is cleared too, so the cursor leaves the field. Returning true marks the action as
        // handled.
        field.clearFocus()
        return true
    }
}
