/*
 * Failure listener for the backup list query: it logs the exception to logcat and the app log,
 * then reports false with the exception's localized message and no list.
 */
package app.backup

import android.content.Context
import android.util.Log
import app.cydevex.mode.CydevexPrefs
import com.google.android.gms.tasks.OnFailureListener

class BackupListRequestErrorHandler(
    private val context: Context,
    private val callback: (Boolean, String?, Any?) -> Unit
) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Log.e("CloudSyncRuntime", "listBackups failed", exception)
        CydevexPrefs.appendLog(
            context,
            "CloudSyncRuntime",
            "Listing cloud backups failed",
            exception
        )
        callback(false, exception.localizedMessage, null)
    }

}
