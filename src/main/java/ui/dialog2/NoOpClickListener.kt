package ui.dialog2

import android.content.DialogInterface

/** A dialog button that only closes the dialog; [kind] tells callers apart. */
class NoOpClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
