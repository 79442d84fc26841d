/*
 * Dispatches on kind to one of five callbacks over two captured values. Kind 0 runs after the
 * Firestore users document delete: it deletes the Firebase user and wires the result into
 * AccountWipeCallback kind 0. Kinds 1 and 2 report an auth result with a toast and forward it to a
 * captured callback. Kind 3 logs a failed backup delete and forwards the result to a
 * ResultCallback. Any other kind stores a paired-tag sort mode picked in a dialog.
 */
package app.account

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import app.cydevex.mode.CydevexPrefs
import app.handlers.ConfirmCallback
import app.cydevex.tasks.SortMode
import app.handlers.StringResolver
import app.ui.InfoViewHolder
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import com.google.firebase.auth.FirebaseUser

/**
 * Two-argument callback holding two captured values; [kind] selects the behaviour.
 */
class SignInCallback(
    private val kind: Int,
    private val firstCaptured: Any?,
    private val secondCaptured: Any?,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                val success = p1 as Boolean
                val error = p2 as Exception?
                val fragment = firstCaptured as InfoViewHolder
                // If the document delete failed, the account is left in place. A toast with the
                // failed_to_load_email string carries the error text, or unknown_error when there
                // is none.
                if (!success) {
                    val message = error?.localizedMessage
                        ?: fragment.getString(R.string.unknown_error)

                    Toast.makeText(
                        fragment,
                        fragment.getString(R.string.failed_to_load_email, message),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    val callback = AccountWipeCallback(fragment, 0)
                    val currentUser = secondCaptured as FirebaseUser
                    // The delete task's listeners call the wipe callback as (true, null) on
                    // success and (false, exception) on failure, the argument shape
                    // AccountWipeCallback kind 0 expects.
                    currentUser.delete()
                        .addOnSuccessListener { callback(true, null) }
                        .addOnFailureListener { callback(false, it) }
                }
                Unit
            }

            1 -> {
                val isSuccess = p1 as Boolean
                val exception = p2 as Throwable?
                val fragment = firstCaptured as InfoViewHolder
                // Success shows password_updated, while failure text comes from AuthErrorMessages
                // for GOOGLE_SIGN_IN. Success toasts are short and failure toasts long. After the
                // toast, the outcome and the exception message, or null when there is no
                // exception, go to the captured callback.
                val msg = if (isSuccess) {
                    fragment.getString(R.string.password_updated)
                } else {
                    AuthErrorMessages.describe(
                        fragment,
                        exception,
                        AuthOperation.GOOGLE_SIGN_IN
                    )
                }
                Toast.makeText(
                    fragment,
                    msg,
                    if (isSuccess) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                ).show()
                (secondCaptured as (Boolean, String?) -> Unit).invoke(
                    isSuccess,
                    exception?.message
                )
                Unit
            }

            2 -> {
                val isSuccess = p1 as Boolean
                val exception = p2 as Throwable?
                val context = firstCaptured as Context
                // Follows the same pattern for a password reset email, describing failures as
                // RESET_PASSWORD and forwarding to a ConfirmCallback.
                val message = if (isSuccess) {
                    context.getString(R.string.reset_email_sent)
                } else {
                    AuthErrorMessages.describe(
                        context,
                        exception,
                        AuthOperation.RESET_PASSWORD
                    )
                }
                Toast.makeText(
                    context,
                    message,
                    if (isSuccess) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                ).show()
                (secondCaptured as ConfirmCallback).invoke(
                    isSuccess,
                    exception?.message
                )
                Unit
            }

            3 -> {
                val isSuccess = p1 as Boolean
                val result = p2 as String?
                if (!isSuccess) {
                    Log.w("CloudSyncRuntime", "deleteBackup failed: $result")
                    CydevexPrefs.appendLog(firstCaptured as Context, "CloudSyncRuntime", "Deleting cloud backup failed: $result")
                }
                (secondCaptured as ResultCallback).invoke(
                    isSuccess,
                    result
                )
                Unit
            }

            else -> {
                val selectedIndex = p1 as Int
                val dialog = p2 as AlertDialog
                // An index outside the list falls back to NAME_AZ instead of throwing.
                val selected = (firstCaptured as List<SortMode>).getOrNull(selectedIndex)
                    ?: SortMode.NAME_AZ
                val activity = secondCaptured as ManagePairedTagsActivity
                val prefs = activity.getSharedPreferences(
                    "cydevex_prefs",
                    Context.MODE_PRIVATE
                )
                // Stores the mode's value, not its position, in cydevex_prefs, which
                // AccountWipeCallback kind 0 clears. reloadTags runs after the write, so the list
                // reflects the new order.
                prefs.edit { putInt("paired_tags_sort_mode", selected.value) }
                activity.reloadTags()
                dialog.dismiss()
            }
        }
    }


}
