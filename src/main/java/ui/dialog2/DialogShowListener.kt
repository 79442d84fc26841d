package ui.dialog2

import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import app.cydevex.support.CydevexHelpers

/**
 * Kind 24: the search field [target] takes the focus and opens the keyboard once its dialog shows.
 * Any other kind styles the buttons of the confirm dialog [target] in the accent colour.
 */
class DialogShowListener(private val target: Any, private val kind: Int) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        if (kind == 24) {
            val field = target as View
            field.requestFocus()
            field.context.getSystemService(InputMethodManager::class.java).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
            return
        }
        (target as? AlertDialog)?.let(CydevexHelpers::styleDialogButtons)
    }
}
