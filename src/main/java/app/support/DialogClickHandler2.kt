/*
 * Handles a dialog button click in one of two ways, chosen by action. For 0 it reads two text
 * fields, saves them as NFC tag details keyed by expectedText through CydevexPrefs, and then runs
 * a callback. For any other value it runs an Action only when the host field's trimmed text equals
 * expectedText, and otherwise shows a short toast. The untyped constructor slots mean different
 * things in each mode, so callers must pass matching types or the casts throw when the button is
 * clicked.
 */
package app.support

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.EditText
import android.widget.Toast

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity

import com.google.android.material.textfield.TextInputEditText

import app.cydevex.mode.CydevexPrefs
import app.handlers.Action
import app.handlers.StringResolver

class DialogClickHandler2(
    val host: KeyEvent.Callback,
    val expectedText: String,
    val primary: Any?,
    val secondary: Any?,
    val extra: Any?,
    val action: Int,
) : DialogInterface.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                val primaryEditText = primary as TextInputEditText
                val tagName = primaryEditText.text?.toString()
                val secondaryEditText = secondary as TextInputEditText
                val tagNote = secondaryEditText.text?.toString()

                val activity = host as NfcWriteWaitingActivity
                CydevexPrefs.saveNfcTagDetails(activity, expectedText, tagName, tagNote)
                // The callback runs only after the save call has returned.
                val callback = extra as () -> Unit
                callback()
            }
            else -> {
                // Only run the action when the typed text matches exactly
                val editText = host as EditText
                val inputText = editText.text.toString()
                // Only leading and trailing whitespace is ignored and case must match. With
                // expectedText "DELETE", the input " DELETE " runs the action, while "delete"
                // shows the toast.
                if (inputText.trim() == expectedText) {
                    val destructiveAction = primary as Action
                    destructiveAction.invoke()
                } else {
                    val stringResolver = extra as StringResolver
                    val message = stringResolver.resolveString(R.string.panel_toast_type_exact)
                    Toast.makeText(secondary as Context, message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
