/*
 * Dispatches on kind to one of three callbacks over up to four captured values. Kind 0 continues
 * account deletion after the backups are removed, kind 1 applies a language chosen in a dialog,
 * and any other kind counts down a batch of backup deletions. Kind 0 deletes the Firestore users
 * document, then hands over to SignInCallback kind 0, which deletes the Firebase user and passes
 * on to AccountWipeCallback. BackupFailureListener reports its failures here as (false,
 * exception).
 */
package app.account

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.preference.Preference
import app.locale.LocaleManager
import app.handlers.PreferencesFragment
import app.ui.InfoViewHolder
import at.solmerel.cydevex.lite.R
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import kotlin.jvm.internal.Ref

/**
 * Two-argument callback holding up to four captured values; [kind] selects the behaviour.
 */
class ResultCallback(
    private val firstCaptured: Any?,
    private val secondCaptured: Any?,
    private val thirdCaptured: Any?,
    private val fourthCaptured: Any?,
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                val success = p1 as Boolean
                val error = p2 as Exception?
                val fragment = firstCaptured as InfoViewHolder
                // A backup deletion failure stops the chain, so neither the users document nor the
                // account is deleted.
                if (!success) {
                    val message = error?.localizedMessage
                        ?: fragment.getString(R.string.unknown_error)

                    Toast.makeText(
                        fragment,
                        fragment.getString(R.string.failed_to_delete_backups, message),
                        Toast.LENGTH_LONG,
                    ).show()
                } else {
                    // Delete the user's document first, then the account itself.
                    val deleteUser = SignInCallback(0, fragment, fourthCaptured as FirebaseUser)
                    // The document id is the third captured value, and the FirebaseUser deleted
                    // afterwards is the fourth.
                    val deleteTask = (secondCaptured as FirebaseFirestore).collection("users").document(thirdCaptured as String).delete()
                    deleteTask.addOnSuccessListener { deleteUser(true, null) }
                        .addOnFailureListener { deleteUser(false, it) }
                }
                Unit
            }

            1 -> {
                val which = p1 as Int
                val dialog = p2 as AlertDialog
                // which is the tapped row index and indexes the captured values array, so that
                // array must line up with the dialog items.
                val value = (firstCaptured as Array<String>).get(which)
                val prefs = secondCaptured as SharedPreferences
                prefs.edit { putString("pref_language", value) }

                val fragment = thirdCaptured as PreferencesFragment
                val pref = fourthCaptured as Preference
                // The language is saved first and then applied to the application. The preference
                // and summaries are refreshed afterwards, so the screen shows the new choice
                // before the dialog closes.
                LocaleManager.applyLanguage(fragment.requireActivity().application, value)
                fragment.updatePreference(pref)
                fragment.refreshSummaries()
                dialog.dismiss()
            }

            else -> {
                val isSuccess = p1 as Boolean
                // Both counters are Ref.IntRef instances shared by every callback in one batch,
                // and outstandingDeletes must start at the number of deletions issued. p2 is not
                // read.
                val failures = firstCaptured as Ref.IntRef
                val outstandingDeletes = secondCaptured as Ref.IntRef
                val deletionDialog = thirdCaptured as AlertDialog
                val appContext = fourthCaptured as Context

                if (!isSuccess) {
                    failures.element++
                }

                outstandingDeletes.element--
                if (outstandingDeletes.element == 0) {
                    // The isShowing check skips dismissing a dialog that is already closed.
                    if (deletionDialog.isShowing) {
                        deletionDialog.dismiss()
                    }
                    val finalMsgResId =
                        if (failures.element == 0) R.string.backups_deleted else R.string.backups_delete_partial
                    Toast.makeText(appContext, finalMsgResId, Toast.LENGTH_SHORT).show()
                }
                Unit
            }
        }
    }


}
