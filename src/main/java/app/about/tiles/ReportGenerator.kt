package app.about.tiles

import android.content.Context
import android.net.Uri
import app.backup.BackupSelection
import app.export.RangeUtils

/** Writes the privacy report's safe-config JSON to a document the user picked. */
object ReportGenerator {
    fun exportReportJson(context: Context, uri: Uri, selection: BackupSelection): Result<Unit> = runCatching {
        val json = RangeUtils.exportSafeConfigJson(context, selection)
        context.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) } ?: error("no stream")
    }
}
