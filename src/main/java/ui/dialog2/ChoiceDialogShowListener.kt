/*
 * Runs when a choice dialog appears. It styles the buttons and can disable the positive button
 * until a valid index is selected. It then widens the window to a fraction of the screen width.
 */
package ui.dialog2

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import support.styleDialogButtons

internal class ChoiceDialogShowListener(
    private val dialogRef: Ref.ObjectRef<AlertDialog>,
    private val checkSelection: Boolean,
    private val selectedIndex: Ref.IntRef,
    private val items: ArrayList<CydevexDialogOption>,
    private val context: Context,
    private val widthFraction: Float
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        dialogRef.element.styleDialogButtons()
        // An index outside the items, such as -1 with three items, leaves the positive button
        // disabled.
        if (checkSelection) {
            dialogRef.element.getButton(DialogInterface.BUTTON_POSITIVE)
                ?.isEnabled = selectedIndex.element in items.indices
        }

        // The width is the screen width times the fraction, truncated. For example, 1080 px × 0.9
        // gives 972 px, with the height wrapping the content.
        dialogRef.element.window
            ?.setLayout((context.resources.displayMetrics.widthPixels * widthFraction).toInt(), WRAP_CONTENT)
    }
}
