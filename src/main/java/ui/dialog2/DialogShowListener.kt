package ui.dialog2

import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.cydevex.support.CydevexHelpers

/** Styles a confirm dialog's buttons in the accent colour once it shows; [kind] tells callers apart. */
class DialogShowListener(private val dialog: Dialog, private val kind: Int) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        (dialog as? AlertDialog)?.let(CydevexHelpers::styleDialogButtons)
    }
}
