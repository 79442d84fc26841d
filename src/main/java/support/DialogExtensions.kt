package support

import android.content.Context
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import app.cydevex.support.CydevexHelpers
import com.google.android.material.card.MaterialCardView
import ui.dialog2.DialogOption

/** The dialog helpers of app.cydevex.support.CydevexHelpers in the extension form the dialog listeners call. */
fun Context.dpToPxCompat(value: Int): Int = CydevexHelpers.dpToPxCompat(this, value)

fun AlertDialog.styleDialogButtons() = CydevexHelpers.styleDialogButtons(this)

fun AlertDialog.applyDestructiveStyle() = CydevexHelpers.styleDestructiveDialog(this)

fun AlertDialog.Builder.showStyled(): AlertDialog = CydevexHelpers.showStyledDialog(this)

fun buildSelectionTitle(selectedState: BooleanArray, title: String, context: Context): CharSequence =
    CydevexHelpers.buildSelectedTitle(selectedState, title, context)

fun updateCardSelection(
    cards: ArrayList<MaterialCardView>,
    checkBoxes: ArrayList<CheckBox>,
    items: List<DialogOption>,
    destructiveColor: Int,
    accentColor: Int,
    selectedState: BooleanArray,
    cardBackground: Int,
    context: Context,
    index: Int,
) = CydevexHelpers.updateCardState(cards, checkBoxes, items, destructiveColor, accentColor, selectedState, cardBackground, context, index)
