/*
 * Failure listener for loading a single backup document: it logs the exception to logcat and the
 * app log, then reports false with the localized message and no payload.
 */
package app.backup

import android.content.Context
import android.util.Log
import app.cydevex.mode.CydevexPrefs
import com.google.android.gms.tasks.OnFailureListener

class BackupRequestErrorHandler(
    private val context: Context,
    private val callback: (Boolean, String?, Map<String, Any?>?) -> Unit
) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Log.e("CloudSyncRuntime", "loadBackupPayload failed", exception)
        CydevexPrefs.appendLog(
            context,
            "CloudSyncRuntime",
            "Loading cloud backup failed",
            exception
        )
        callback(false, exception.localizedMessage, null)
    }

}
