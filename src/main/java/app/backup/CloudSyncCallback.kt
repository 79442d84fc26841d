package app.backup

import android.content.Context
import app.cydevex.mode.CydevexPrefs

class CloudSyncCallback(
    private val context: Context,
    private val message: String,
    private val callback: (Boolean, String?) -> Unit
) : (Boolean, String?) -> Unit {

    // Reports the original failure whatever the outcome of the preceding step
    override fun invoke(success: Boolean, error: String?) {
        CydevexPrefs.appendLog(context, "CloudSyncRuntime", message)
        // The preceding step's success and error are ignored; the stored message is both logged
        // and passed on.
        callback(false, message)
    }

}
