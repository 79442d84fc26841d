package app.changelog

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope

/**
 * Shows what's new once per installed version: started from the home screen with the installed
 * version code; [event] is the update check's answer.
 */
class ChangelogLoader(
    private val activity: Activity,
    private val versionCode: Long,
    private val event: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val seen = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_SEEN, 0L)
        if (seen < versionCode && !activity.isFinishing) {
            ReleaseNotes2.showReleaseNotesDialog(activity, ReleaseNotes.current(activity))
        }
    }

    companion object {
        const val PREFS = "cydevex_changelog"
        const val KEY_SEEN = "seen_version_code"

        fun markSeen(context: Context) {
            val info = ReleaseNotes2.getPackageInfoCompat(context.packageManager, context.packageName)
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putLong(KEY_SEEN, info.longVersionCode) }
        }
    }
}
