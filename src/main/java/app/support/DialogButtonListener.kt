package app.support

import android.content.DialogInterface
import android.view.View

/**
 * A click on a button inside a dialog's own layout. Kind 9 is the paired-tag dialog's Cancel
 * button: it closes the dialog without saving.
 */
class DialogButtonListener(
    private val dialog: DialogInterface,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
