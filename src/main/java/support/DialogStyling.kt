package support

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.cydevex.support.CydevexHelpers
import at.solmerel.cydevex.lite.R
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

/** Checked cards get the accent colour; once [limit] cards are checked the others dim. */
fun updateCardSelection(
    titles: List<TextView>,
    subtitles: List<TextView>,
    options: List<CydevexDialogOption>,
    accentColor: Int,
    normalColor: Int,
    checked: BooleanArray,
    limit: Int,
    context: Context,
    changed: Int,
) {
    val full = limit > 0 && checked.count { it } >= limit
    titles.forEachIndexed { i, title ->
        val on = checked.getOrNull(i) == true
        title.setTextColor(if (on) accentColor else normalColor)
        val alpha = if (on || !full) 1f else 0.5f
        title.alpha = alpha
        subtitles.getOrNull(i)?.alpha = alpha
    }
}

/** The header of a multi-choice dialog: how many are chosen, or [placeholder] while none is. */
fun buildSelectionTitle(checked: BooleanArray, placeholder: String, context: Context): String {
    val count = checked.count { it }
    return if (count == 0) placeholder else context.resources.getQuantityString(R.plurals.dialog_selected_count, count, count)
}
