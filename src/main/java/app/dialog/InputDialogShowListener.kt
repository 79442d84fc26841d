package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import app.handlers.PreferencesFragment
import at.solmerel.cydevex.lite.R

/**
 * Input dialogs of the settings; kind 2 is the backup passphrase: at least 8 characters, stored in
 * `cydevex_prefs` (`backup_passphrase`), then the dialog closes.
 */
class InputDialogShowListener(
    private val dialog: AlertDialog,
    private val input: EditText,
    private val context: Context,
    private val host: PreferencesFragment,
    private val kind: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(d: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            val text = input.text?.toString().orEmpty()
            if (text.trim().length < 8) {
                Toast.makeText(context, R.string.backup_passphrase_too_short, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit { putString("backup_passphrase", text) }
            Toast.makeText(context, R.string.backup_passphrase_saved, Toast.LENGTH_SHORT).show()
            host.refreshBackupState()
            dialog.dismiss()
        }
    }
}
