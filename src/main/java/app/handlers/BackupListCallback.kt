/*
 * Receives the result of a cloud backup listing (a success flag, error text and the list) and
 * turns it into the next dialog. Both modes stop quietly when the host fragment has no context or
 * is not ready. Otherwise they close the waiting dialog and, on failure, show a toast with the
 * error text or a fallback. Mode 0 offers the backups in a multi-select dialog for restore. Any
 * other mode offers them in a single-choice dialog and starts a new fetch through BackupManager
 * when the list is empty.
 */
package app.handlers

import at.solmerel.cydevex.lite.R
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.backup.BackupFetchCallback
import app.backup.BackupManager
import app.backup.CloudBackupMeta
import app.support.ListCallback
import app.support.SupportReportSender
import app.cydevex.support.CydevexHelpers
import ui.dialog2.DialogOption
import java.text.DateFormat
import java.util.Date

class BackupListCallback(
    val host: PreferencesFragment,
    val dialog: AlertDialog,
    val mode: Int,
) : Function3<Boolean, String?, List<CloudBackupMeta>?, Unit> {

    override fun invoke(success: Boolean, error: String?, result: List<CloudBackupMeta>?) {
        when (mode) {
            0 -> {
                // These early returns come before the dismiss, so a detached or unready host
                // leaves the dialog showing.
                val context = host.contextOrNull() ?: return
                if (!host.isReady()) return
                if (dialog.isShowing) dialog.dismiss()
                if (!success) {
                    val message = error ?: host.getString(R.string.restore_failed_fallback)
                    Toast.makeText(
                        context,
                        host.getString(R.string.restore_failed, message),
                        Toast.LENGTH_SHORT,
                    ).show()
                    return
                }
                // A null list on success is treated the same as an empty one.
                val backups = result.orEmpty()
                if (backups.isEmpty()) {
                    Toast.makeText(context, R.string.restore_no_backup_found, Toast.LENGTH_SHORT).show()
                    return
                }

                val timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                val selectDialogTitle = host.getString(R.string.preferences_backup_restore_cloud_select_title)
                // The options are built with map, so option i stands for backups[i]. Each title
                // reads createdAt as epoch milliseconds through Date(long) and formats it as a
                // short date and time.
                val backupSelectOptions =
                    backups.map { backup ->
                        DialogOption(
                            title = timeFormat.format(Date(backup.createdAt)),
                            summary = host.getString(R.string.preferences_backup_restore_cloud_item_summary),
                            iconRes = R.drawable.ic_cloud_24,
                            destructive = true,
                        )
                    }
                // There is one flag per backup, all false at first, so nothing is preselected when
                // the selection dialog opens.
                val selectedBackups = BooleanArray(backups.size)
                CydevexHelpers.showAppSelectionDialog(
                    context,
                    selectDialogTitle,
                    backupSelectOptions,
                    selectedBackups,
                    R.string.action_restore,
                    ListCallback(
                        20,
                        backups,
                        context,
                    ),
                    0,
                )
            }

            else -> {
                val context = host.contextOrNull() ?: return
                if (!host.isReady()) return
                if (dialog.isShowing) dialog.dismiss()
                if (!success) {
                    val message = error ?: host.getString(R.string.restore_failed_fallback)
                    Toast.makeText(
                        context,
                        host.getString(R.string.restore_failed, message),
                        Toast.LENGTH_SHORT,
                    ).show()
                    return
                }
                val backups = result.orEmpty()
                if (backups.isEmpty()) {
                    // Instead of showing a toast, an empty list here starts another fetch with 1L.
                    // Its result goes through BackupFetchCallback mode 0 to ResultToastHandler
                    // mode 0 on this host.
                    BackupManager.fetchBackups(
                        context,
                        1L,
                        BackupFetchCallback(0, ResultToastHandler(host, 0), context),
                    )
                    return
                }

                val timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                val selectDialogTitle = host.getString(R.string.preferences_backup_restore_metadata_select_title)
                val backupSelectOptions =
                    backups.map { backup ->
                        DialogOption(
                            title = timeFormat.format(Date(backup.createdAt)),
                            summary = host.getString(R.string.cloud_backup_metadata_only),
                            iconRes = R.drawable.ic_display,
                        )
                    }
                val onChosen = SupportReportSender(backups, context, host, 10)
                // The options are copied into an ArrayList, and the lambda forwards the dialog's
                // result to SupportReportSender, which holds the same backups list the options
                // were mapped from.
                CydevexHelpers.showSingleChoiceDialog(context, selectDialogTitle, ArrayList(backupSelectOptions), true, { onChosen(it) }, 0)
            }
        }
    }
}
