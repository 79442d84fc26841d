/*
 * Dispatches one selection result by kind. The argument is an index for kind 2 and a checkbox
 * array for kinds 12 and 20. The fields first and second are cast to the types each kind expects,
 * so a mismatched construction fails with a ClassCastException only when the callback runs, not
 * when it is built.
 */
package app.support

import android.content.Context
import android.widget.Toast
import app.backup.BackupManager
import app.backup.BackupSelection
import app.backup.Category
import app.backup.CloudBackupMeta
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity

/**
 * Selection callbacks; [kind] picks the body: 2 runs the chosen action of [first]'s [second] list,
 * 12 exports the privacy report's safe-config JSON with the checked categories, 20 restores the
 * checked cloud backups.
 */
class ListCallback(val kind: Int, val first: Any?, val second: Any?) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?) {
        // A kind other than 2, 12 or 20 throws IllegalArgumentException.
        when (kind) {
            // o is the picked position, so it must lie inside the action list.
            2 -> (second as List<() -> Any?>)[o as Int].invoke()
            12 -> {
                val checked = o as BooleanArray
                val categories = first as Array<Category>
                val activity = second as PrivacyReportActivity
                // getOrNull counts indices past the end of checked as unchecked. For example,
                // categories [A, B, C] with checked [true, false] selects only A. The selection is
                // set on the activity before the launcher starts.
                activity.exportSelection = BackupSelection(categories.filterIndexed { i, _ -> checked.getOrNull(i) == true }.toSet())
                activity.resultLauncher.launch("cydevex-safe-config.json")
            }
            20 -> {
                val checked = o as BooleanArray
                val context = second as Context
                (first as List<CloudBackupMeta>).filterIndexed { i, _ -> checked.getOrNull(i) == true }.forEach { backup ->
                    BackupManager.restoreBackup(context, backup.id) { ok, error ->
                        Toast.makeText(
                            context,
                            if (ok) context.getString(R.string.restore_success)
                            else context.getString(R.string.restore_failed, error ?: context.getString(R.string.restore_failed_fallback)),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
            else -> throw IllegalArgumentException("ListCallback kind $kind")
        }
    }
}
