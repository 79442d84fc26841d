package app.handlers

import androidx.appcompat.app.AlertDialog
import app.backup.CloudBackupMeta
import com.google.firebase.firestore.DocumentSnapshot

/**
 * Turns the backup documents of BackupManager.fetchBackups into CloudBackupMeta rows (id and
 * created_at) and hands them to BackupListCallback(fragment, dialog, mode).
 */
class BackupFetchCallback(
    private val fragment: PreferencesFragment,
    private val dialog: AlertDialog,
    private val mode: Int,
) : (Boolean, String?, Any?) -> Unit {
    override fun invoke(success: Boolean, error: String?, result: Any?) {
        val backups = (result as? List<*>)?.mapNotNull { doc ->
            (doc as? DocumentSnapshot)?.let { CloudBackupMeta(it.id, it.getLong("created_at") ?: 0L) }
        }
        BackupListCallback(fragment, dialog, mode).invoke(success, error, backups)
    }
}
