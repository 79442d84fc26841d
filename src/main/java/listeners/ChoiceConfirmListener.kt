package listeners

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

/** Positive button of a single-choice dialog: hands the chosen index to [onChosen] when it is valid. */
class ChoiceConfirmListener(
    private val selectedIndex: Ref.IntRef,
    private val items: List<*>,
    private val onChosen: (Int) -> Unit,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (selectedIndex.element in items.indices) onChosen(selectedIndex.element)
    }
}
