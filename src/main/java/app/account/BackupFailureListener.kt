/*
 * Logs a failed backup deletion (kind 0) or a failed backup fetch (any other kind) under the
 * AccountDeletion tag, then reports (false, exception) to the captured ResultCallback.
 */
package app.account

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class BackupFailureListener(
    private val callback: ResultCallback,
    private val kind: Int,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                Log.w("AccountDeletion", "Failed to delete backups", e)
                callback(false, e)
            }

            else -> {
                Log.w("AccountDeletion", "Failed to fetch backups", e)
                callback(false, e)
            }
        }
    }
}
