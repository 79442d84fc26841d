package profileview

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Wires the name dialog's confirm button once the dialog shows: a blank or already used name is
 * shown as an error on the field and the dialog stays open; a valid name goes to onConfirm.
 */
class DialogShowListener(
    private val dialog: AlertDialog,
    private val input: TextInputEditText,
    private val layout: TextInputLayout,
    private val activity: ManageProfilesActivity,
    private val onConfirm: (String) -> Unit,
    private val kind: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(d: DialogInterface?) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val name = input.text?.toString()?.trim().orEmpty()
            when {
                name.isEmpty() -> layout.error = activity.getString(R.string.profile_name_empty)
                name in activity.profileNames -> layout.error = activity.getString(R.string.profile_name_exists)
                else -> {
                    layout.error = null
                    onConfirm(name)
                    dialog.dismiss()
                }
            }
        }
    }
}
