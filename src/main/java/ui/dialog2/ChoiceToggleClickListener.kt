/*
 * Toggles one option of a multi-choice dialog. It flips that option's slot in the shared checked
 * array, restyles the cards from the updated array, and rewrites the header text from all the
 * slots.
 */
package ui.dialog2

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import kotlin.jvm.internal.Ref
import support.buildSelectionTitle
import support.updateCardSelection

internal class ChoiceToggleClickListener(
    option: CydevexDialogOption,
    private val checked: BooleanArray,
    private val index: Int,
    private val headerRef: Ref.ObjectRef<TextView>,
    private val cards: ArrayList<MaterialCardView>,
    private val checkBoxes: ArrayList<CheckBox>,
    private val options: List<CydevexDialogOption>,
    private val destructiveColor: Int,
    private val accentColor: Int,
    private val cardBackground: Int,
    private val context: Context,
    private val placeholder: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The shared array is changed first, so the restyle and the title both see the new state.
        checked[index] = !checked[index]
        updateCardSelection(
            cards, checkBoxes, options, destructiveColor, accentColor, checked, cardBackground, context, index
        )
        headerRef.element.text = buildSelectionTitle(checked, placeholder, context)
    }
}
