package app.handlers

import androidx.appcompat.app.AlertDialog
import app.backup.CloudBackupMeta

/**
 * Hands the CloudBackupMeta rows (id and created_at) of BackupManager.fetchBackups to
 * BackupListCallback(fragment, dialog, mode).
 */
class BackupFetchCallback(
    private val fragment: PreferencesFragment,
    private val dialog: AlertDialog,
    private val mode: Int,
) : (Boolean, String?, Any?) -> Unit {
    override fun invoke(success: Boolean, error: String?, result: Any?) {
        val backups = (result as? List<*>)?.filterIsInstance<CloudBackupMeta>()
        BackupListCallback(fragment, dialog, mode).invoke(success, error, backups)
    }
}
