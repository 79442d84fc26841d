package support

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.CheckBox
import com.google.android.material.card.MaterialCardView
import androidx.appcompat.app.AlertDialog
import app.cydevex.support.CydevexHelpers
import ui.dialog2.CydevexDialogOption

/** The option dialogs' button styling and selection display (ui.dialog2 listeners). */
fun AlertDialog.styleDialogButtons() {
    CydevexHelpers.styleDialogButtons(this)
}

/** The accent button style, with the confirming button in the destructive red. */
fun AlertDialog.applyDestructiveStyle() {
    styleDialogButtons()
    getButton(AlertDialog.BUTTON_POSITIVE)?.backgroundTintList = ColorStateList.valueOf(Color.rgb(186, 26, 26))
}

fun AlertDialog.Builder.showStyled(): AlertDialog = CydevexHelpers.showStyledDialog(this)

fun Context.dpToPxCompat(value: Int): Int = CydevexHelpers.dpToPxCompat(this, value)

/** Card stroke, tint and check of a multi-choice option dialog (the helpers' updateCardState). */
fun updateCardSelection(
    cards: ArrayList<MaterialCardView>,
    checkBoxes: ArrayList<CheckBox>,
    options: List<CydevexDialogOption>,
    destructiveColor: Int,
    accentColor: Int,
    checked: BooleanArray,
    cardBackground: Int,
    context: Context,
    index: Int,
) = CydevexHelpers.updateCardState(cards, checkBoxes, options, destructiveColor, accentColor, checked, cardBackground, context, index)

/** The header of a multi-choice dialog (the helpers' buildSelectedTitle). */
fun buildSelectionTitle(checked: BooleanArray, placeholder: String, context: Context): CharSequence =
    CydevexHelpers.buildSelectedTitle(checked, placeholder, context)
