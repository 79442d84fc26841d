package app.cydevex.mode

import android.content.Context
import androidx.core.content.edit

/**
 * The app log kept by day beyond the log's last 1000 lines: `cydevex_activity_history_logs`, one key
 * `day_<yyyy-MM-dd>` a day (its lines joined by U+001E, the last 500), and `change_version`, bumped on
 * each change.
 */
object ActivityHistory {
    private const val STORE = "cydevex_activity_history_logs"
    private const val DAY_PREFIX = "day_"
    private const val SEPARATOR = "\u001e"
    private const val LINES_PER_DAY = 500
    private val ENTRY = Regex("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} \\[.+].*")

    /** A log line as CydevexPrefs.appendLog writes it: "yyyy-MM-dd HH:mm:ss [tag] message". */
    @JvmStatic
    fun isValidEntry(line: String): Boolean = ENTRY.matches(line)

    /** The day of a log line, "yyyy-MM-dd". */
    @JvmStatic
    fun dayKey(line: String): String = line.take(10)

    /** Day to its lines (joined by U+001E), after taking in the app log's current lines. */
    @JvmStatic
    @Synchronized
    fun loadMap(context: Context): Map<String, String> {
        importLogs(context, CydevexPrefs.readAppLogs(context, 1000))
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).all
            .filterKeys { it.startsWith(DAY_PREFIX) }
            .mapNotNull { (key, value) -> (value as? String)?.let { key.removePrefix(DAY_PREFIX) to it } }
            .toMap(sortedMapOf())
    }

    /** Replaces the stored days that [days] names. */
    @JvmStatic
    @Synchronized
    fun save(context: Context, days: Map<String, String>) {
        val prefs = context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
        prefs.edit {
            days.forEach { (day, lines) -> putString(DAY_PREFIX + day, lines) }
            putLong("change_version", prefs.getLong("change_version", 0L) + 1)
        }
    }

    /** Adds the valid [lines] to their days, without duplicates, keeping each day's last 500. */
    @JvmStatic
    @Synchronized
    fun importLogs(context: Context, lines: List<String>) {
        val prefs = context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
        val changed = lines.map { it.trim() }.filter { isValidEntry(it) }.groupBy { dayKey(it) }
            .mapNotNull { (day, added) ->
                val stored = prefs.getString(DAY_PREFIX + day, null)?.split(SEPARATOR)?.filter { it.isNotBlank() }.orEmpty()
                val merged = (stored + added).distinct().sorted().takeLast(LINES_PER_DAY)
                if (merged == stored) null else day to merged.joinToString(SEPARATOR)
            }.toMap()
        if (changed.isNotEmpty()) save(context, changed)
    }
}
