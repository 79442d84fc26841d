/*
 * Turns release-note text into short bullet highlights, normalizes strings for matching, wraps
 * three PackageManager lookups and shows the what's-new dialog. The lookups use flag objects on
 * Android 13 (TIRAMISU) and up, and below that a reflective call with flags 0. Highlight
 * extraction and describe both pass text through trimToLimit, so every bullet has whitespace
 * collapsed, a leading bullet and trailing punctuation removed, and a length cap near 155
 * characters. The dialog reads ReleaseNotes fields to choose its title and summary, and it lists
 * at most four highlights.
 */
package app.changelog

import app.list.ClickAction
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import app.credential.PackageFlags
import app.cydevex.support.CydevexHelpers
import at.solmerel.cydevex.lite.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

object ReleaseNotes2 {
    // An AdvancedProtectionListener: that Android 16 callback type is not in the SDK built against.
    @JvmField
    var holder: Any? = null

    /**
     * Tries three sources in order: structured highlights, then sentences of the body, then comma
     * clauses that start with change words. Each stage returns as soon as it yields enough, and a
     * blank body gives an empty list.
     */
    @JvmStatic
    fun extractHighlights(entry: AppUsageEntry): List<String> {
        val structured = entry.highlights
        if (structured.isNotEmpty()) {
            // Structured highlights are trimmed and blank ones dropped, but their number is not
            // limited.
            return structured.map(::trimToLimit).filter(String::isNotBlank)
        }

        val body = entry.body
        if (body.isBlank()) return emptyList()

        // Splits after '.', '!' or '?' followed by whitespace and drops pieces under 18
        // characters; "Fixed a crash." trims to 13 characters and is dropped.
        val paragraphHighlights = body.replace("\n", " ")
            .split(Regex("(?<=[.!?])\\s+"))
            .map(::trimToLimit)
            .filter { it.length >= 18 }
        // At least two long sentences are needed, so a body that is one sentence falls through to
        // the clause split.
        if (paragraphHighlights.size >= 2) {
            return paragraphHighlights.take(5)
        }

        // Splits only at a comma and space followed by an optional "and" and a listed keyword,
        // ignoring case. "New widgets, improved search" splits in two, and the lookahead keeps
        // "improved" in the second part.
        val bulletLike = body.replace("\n", " ")
            .split(Regex(",\\s+(?=(?:and\\s+)?(?:added|adds|improved|improves|fixed|fixes|new|better|clearer|updated|updates|reworked|redesigned|more|safer|stronger|expanded|expands|refined|refines))", RegexOption.IGNORE_CASE))
            .map(::trimToLimit)
            .filter { it.length >= 18 }
            .take(5)
        // When no clause reaches 18 characters, the whole trimmed body becomes the single
        // highlight.
        return bulletLike.ifEmpty { listOf(trimToLimit(body)) }
    }

    /**
     * Lowercases with the US locale and turns each run of characters outside a-z and 0-9 into one
     * space, so "Dark-Mode!" becomes "dark mode". Letters outside ASCII also become spaces.
     */
    @JvmStatic
    fun normalizeForMatching(value: String): String = value
        .lowercase(Locale.US)
        .replace(Regex("[^a-z0-9]+"), " ")
        .trim()

    /** One highlight as a bullet line (app.changelog.ContextFunction kind 0). */
    @JvmStatic
    fun describe(context: Context, value: String): String = "• ${trimToLimit(value)}"

    @JvmStatic
    fun trimToLimit(input: String): String {
        // Collapses whitespace runs, drops one leading bullet, trims, then strips trailing '.',
        // ',', ';' and ':' characters.
        var value = input.replace(Regex("\\s+"), " ").removePrefix("•").trim().trimEnd('.', ',', ';', ':')
        if (value.length <= 155) return value
        val limited = value.take(155)
        val splitAt = limited.lastIndexOf(' ')
        // Cuts at the last space inside the first 155 characters so no word is split; with no
        // space, all 155 characters are kept.
        val safe = limited.substring(0, if (splitAt == -1) limited.length else splitAt)
        // The word-boundary cut is used only if it keeps at least 110 characters. If the last
        // space sits at 100, the result is the first 155 characters, cut mid-word, plus the
        // ellipsis.
        if (safe.length >= 110) return safe.trimEnd('.', ',', ';', ':') + "…"
        value = limited.trimEnd('.', ',', ';', ':') + "…"
        return value
    }

    @JvmStatic
    fun getApplicationInfoCompat(packageManager: PackageManager, packageName: String): ApplicationInfo {
        // Android 13 and up use the flags-object overload; older versions invoke the method held
        // by ReleaseNotesReflection with flags 0 and cast the result.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getApplicationInfo(packageName, PackageFlags.getApplicationInfoFlags())
        } else {
            ReleaseNotesReflection.invokeWithArgs(
                ReleaseNotesReflection.applicationInfoMethod.value,
                packageManager,
                packageName,
                0
            ) as ApplicationInfo
        }
    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfoCompat(packageManager: PackageManager, packageName: String): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageFlags.getPackageInfoFlags())
        } else {
            ReleaseNotesReflection.invokeWithArgs(
                ReleaseNotesReflection.packageInfoMethod.value,
                packageManager,
                packageName,
                0
            ) as PackageInfo
        }
    }

    /**
     * On older versions, a result that is not a list becomes an empty list, and elements that are
     * not ResolveInfo are dropped.
     */
    @JvmStatic
    fun queryActivitiesCompat(packageManager: PackageManager, intent: Intent): List<ResolveInfo> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(
                intent,
                PackageFlags.getResolveInfoFlagsNone()
            )
        } else {
            (ReleaseNotesReflection.invokeWithArgs(
                ReleaseNotesReflection.queryActivitiesMethod.value,
                packageManager,
                intent,
                0
            ) as? List<*>)
                .orEmpty()
                .filterIsInstance<ResolveInfo>()
        }
    }

    /**
     * Null notes give a generic title and an unavailable message. The security flag takes
     * precedence over kind for both the title and the summary.
     */
    @JvmStatic
    fun showReleaseNotesDialog(activity: Activity, currentNotes: ReleaseNotes?) {
        val builder = MaterialAlertDialogBuilder(activity)
        builder.setTitle(when {
            currentNotes == null -> activity.getString(R.string.whats_new)
            currentNotes.security -> activity.getString(R.string.release_security_title)
            else -> when (currentNotes.kind) {
                ReleaseType.MAJOR -> activity.getString(R.string.release_major_title)
                ReleaseType.FEATURE -> activity.getString(R.string.release_feature_title)
                ReleaseType.IMPROVEMENT -> activity.getString(R.string.release_improvement_title)
            }
        })
        builder.setMessage(if (currentNotes == null) {
            activity.getString(R.string.changelog_unavailable)
        } else {
            val summary = when {
                currentNotes.security -> activity.getString(R.string.release_security_summary)
                else -> when (currentNotes.kind) {
                    ReleaseType.MAJOR -> activity.getString(R.string.release_major_summary)
                    ReleaseType.FEATURE -> activity.getString(R.string.release_feature_summary)
                    ReleaseType.IMPROVEMENT -> activity.getString(R.string.release_improvement_summary)
                }
            }
            buildString {
                // The header format gets a fixed first argument and the notes' version.
                append(activity.getString(R.string.changelog_release_header, "2.2.7", currentNotes.version))
                append("\n\n")
                append(summary)
                if (currentNotes.highlights.isNotEmpty()) {
                    append("\n\n")
                    append(activity.getString(R.string.changelog_highlights_label))
                    append('\n')
                    // Only the first four highlights are shown, and the final trim removes the
                    // trailing newline.
                    currentNotes.highlights.take(4).forEach { item ->
                        append("• ")
                        append(item)
                        append('\n')
                    }
                }
            }.trim()
        })
        // The positive button runs ReleaseNoteAction kind 0, and the negative button has no
        // listener.
        builder.setPositiveButton(activity.getString(R.string.ok), ReleaseNoteAction(activity, 0))
        builder.setNegativeButton(activity.getString(R.string.cancel), null)
        // The neutral button appears only when the notes carry actions.
        if (currentNotes != null && currentNotes.actions.isNotEmpty()) {
            builder.setNeutralButton(activity.getString(R.string.changelog_open_source), ClickAction(3, activity, currentNotes))
        }
        // The dialog is shown through CydevexHelpers.showStyledDialog instead of calling show() on
        // the builder.
        CydevexHelpers.showStyledDialog(builder)
    }
}
