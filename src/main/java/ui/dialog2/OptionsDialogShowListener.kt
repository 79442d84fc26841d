/*
 * Styles the option dialog's buttons on show and sizes its window. In single-choice mode the
 * buttons keep their default style. Otherwise any destructive option switches them to the
 * destructive style.
 */
package ui.dialog2

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import support.applyDestructiveStyle
import support.styleDialogButtons

internal class OptionsDialogShowListener(
    private val singleChoice: Boolean,
    private val options: List<CydevexDialogOption>,
    private val dialogRef: Ref.ObjectRef<AlertDialog>,
    private val context: Context,
    private val widthFraction: Float
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        if (!singleChoice) {
            if (options.isNotEmpty() && options.any { it.destructive }) {
                dialogRef.element.applyDestructiveStyle()
            } else {
                dialogRef.element.styleDialogButtons()
            }
        }

        // The width is the screen width times the fraction, truncated to whole pixels, and the
        // height wraps the content.
        dialogRef.element.window
            ?.setLayout((context.resources.displayMetrics.widthPixels * widthFraction).toInt(), WRAP_CONTENT)
    }
}
