/*
 * Handles a cloud backup result on a preference screen. It dismisses the progress dialog, and on
 * success it stores the current time as the last backup and refreshes the fragment. It then shows
 * a toast with the success or failure message.
 */
package app.backup

import at.solmerel.cydevex.lite.R
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.handlers.PreferencesFragment

class BackupResultCallback(
    private val preference: Preference,
    private val fragment: PreferencesFragment,
    private val dialog: AlertDialog
) : (Boolean, String?) -> Unit {

    override fun invoke(success: Boolean, error: String?) {
        // If the preference has no context or the fragment is detached, nothing happens, and the
        // dialog is left open.
        val context = preference.context ?: return
        if (!fragment.isAdded) {
            return
        }
        if (dialog.isShowing) {
            dialog.dismiss()
        }

        val message = if (success) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putLong("pref_last_backup_epoch_ms", System.currentTimeMillis())
            }
            fragment.updateLastBackupSummary()
            fragment.refreshBackupState()
            fragment.getString(R.string.cloud_backup_created)
        } else {
            fragment.getString(
                R.string.cloud_backup_upload_failed,
                error ?: fragment.getString(R.string.unknown_error)
            )
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

}
