package ui.dialog2

import android.content.DialogInterface

/** Dismiss listener of the choice dialogs; nothing is left to undo when they close. */
class DialogDismissHandler : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {}
}
