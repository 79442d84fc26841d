package app.backup

import android.content.Context
import at.solmerel.cydevex.lite.R

/**
 * Takes a backup listing; kind 0 restores the newest listed backup and reports the restore
 * through [callback] as (success, error).
 */
class BackupFetchCallback(
    private val kind: Int,
    private val callback: (Boolean, String?) -> Unit,
    private val context: Context,
) : (Boolean, String?, List<CloudBackupMeta>?) -> Unit {

    override fun invoke(success: Boolean, error: String?, result: List<CloudBackupMeta>?) {
        val newest = result?.firstOrNull()
        when {
            !success -> callback(false, error)
            newest == null -> callback(false, context.getString(R.string.restore_no_backup_found))
            else -> BackupManager.restoreBackup(context, newest.id, callback)
        }
    }
}
