/*
 * Handles a tap on an option card. In select mode it stores the tapped index and redraws every
 * card to mark that one alone as selected. Otherwise it closes the dialog and reports the index
 * straight away. The options, cards and labels lists are indexed together, so they must have the
 * same length and order.
 */
package ui.dialog2

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import com.google.android.material.card.MaterialCardView
import kotlin.jvm.internal.Ref
import support.dpToPxCompat

internal class OptionCardClickListener(
    option: CydevexDialogOption,
    private val selectMode: Boolean,
    private val selectedIndex: Ref.IntRef,
    private val clickedIndex: Int,
    private val options: ArrayList<CydevexDialogOption>,
    private val dialogRef: Ref.ObjectRef<AlertDialog>,
    private val onSelected: (Int) -> Unit,
    private val destructiveColor: Int,
    private val accentColor: Int,
    private val cards: ArrayList<MaterialCardView>,
    private val cardColor: Int,
    private val labels: ArrayList<TextView>,
    private val context: Context
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (selectMode) {
            selectedIndex.element = clickedIndex
            for (index in options.indices) {
                // A destructive option draws its selection in the destructive colour, and any
                // other option uses the accent colour.
                val color = if (options[index].destructive) {
                    destructiveColor
                } else {
                    accentColor
                }
                val isSelected = selectedIndex.element == index
                val strokeSize = context.dpToPxCompat(if (isSelected) 2 else 0)

                cards[index].strokeWidth = strokeSize
                cards[index].strokeColor = if (isSelected) color else Color.TRANSPARENT
                // The selected card gets a 2 dp stroke and a tint of its colour with alpha 20 of
                // 255. Every other card gets no stroke and the plain card colour.
                cards[index].setCardBackgroundColor(
                        if (isSelected) ColorUtils.setAlphaComponent(color, 20) else cardColor
                )
                labels[index].typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
            // Any tap gives a valid selection, so the positive button is always enabled here.
            dialogRef.element.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = true
        } else {
            // The dialog closes before the callback runs, so the callback sees it already
            // dismissed.
            dialogRef.element.dismiss()
            onSelected(clickedIndex)
        }
    }
}
