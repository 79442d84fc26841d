/*
 * Writes the JSON export off the main thread, then closes the progress dialog and reports success
 * or failure in a long toast.
 */
package app.about.tiles

import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.backup.BackupSelection
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportReport(dialog: AlertDialog, activity: PrivacyReportActivity, uri: Uri, backup: BackupSelection) {
    // Only the file write runs on the IO dispatcher. Afterwards execution resumes on the caller's
    // context, so this should run from a main-thread coroutine.
    val result = withContext(Dispatchers.IO) {
        ReportGenerator.exportReportJson(activity, uri, backup)
    }
    // The dialog is dismissed whichever way the result came out.
    dialog.dismiss()
    Toast.makeText(activity, if (result.isSuccess) R.string.privacy_report_exported_json else R.string.privacy_report_export_failed, Toast.LENGTH_LONG).show()
}
