package app.backup

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** The root document could not be read: the backups listed so far are still reported. */
class BackupListFailureHandler(
    private val context: Context,
    private val callback: (Boolean, String?, Any?) -> Unit,
    private val metas: List<CloudBackupMeta>,
) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Log.w("CloudSyncRuntime", "Reading the root backup document failed", exception)
        callback(true, null, metas.sortedByDescending(CloudBackupMeta::createdAt))
    }
}
