package app.changelog

import android.content.Context
import at.solmerel.cydevex.lite.R

/** The kind of a release, which picks the what's-new title and summary. */
enum class ReleaseType { MAJOR, FEATURE, IMPROVEMENT }

/** A release entry as written: its highlights, or a body to take them from. */
data class AppUsageEntry(val highlights: List<String>, val body: String)

/** What's new in one version; [actions] are links the dialog can open. */
data class ReleaseNotes(
    val version: String,
    val security: Boolean,
    val kind: ReleaseType,
    val highlights: List<String>,
    val actions: List<String>,
    val notes: List<String>,
) {
    companion object {
        /** The notes that ship with the installed version (res/values/strings_B.xml). */
        fun current(context: Context): ReleaseNotes {
            val info = ReleaseNotes2.getPackageInfoCompat(context.packageManager, context.packageName)
            val notes = context.resources.getStringArray(R.array.release_notes).toList()
            val entry = AppUsageEntry(emptyList(), notes.joinToString(" "))
            return ReleaseNotes(info.versionName.orEmpty(), false, ReleaseType.FEATURE, ReleaseNotes2.extractHighlights(entry), emptyList(), notes)
        }
    }
}
