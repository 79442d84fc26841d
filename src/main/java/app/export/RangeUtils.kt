package app.export

import android.content.Context
import app.backup.BackupManager
import app.backup.BackupSelection
import app.backup.Category
import org.json.JSONObject

/** The privacy report's export: the backup payload of the chosen categories, as JSON. */
object RangeUtils {
    /** The categories last chosen for a backup or export; all of them when none were stored. */
    fun loadBackupSelection(context: Context): BackupSelection {
        val keys = context.getSharedPreferences("cydevex_backup_selection", Context.MODE_PRIVATE)
            .getStringSet("categories", null)
        val chosen = keys?.mapNotNull(Category::fromKey)?.toSet().orEmpty()
        return BackupSelection(chosen.ifEmpty { Category.entries.toSet() })
    }

    /** The settings of [selection] without secrets (BackupManager leaves sensitive keys out). */
    fun exportSafeConfigJson(context: Context, selection: BackupSelection?): String {
        val payload = BackupManager.buildBackupPayload(context, selection ?: loadBackupSelection(context))
        return (BackupManager.toJsonValue(payload) as JSONObject).toString(2)
    }
}
