package listeners

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

/** An inline cancel button: closes the dialog held in [dialogRef]. */
class DismissClickListener(
    private val dialogRef: Ref.ObjectRef<out Dialog>,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialogRef.element.dismiss()
    }
}
