package app.cydevex.mode

import android.content.Context
import androidx.core.content.edit
import java.util.Calendar

/**
 * Usage time the app tracks itself, per day and package: `usage_day_<yyyyMMdd>_<package>` (Long,
 * milliseconds) in `cydevex_prefs`.
 */
object UsagePrefs {
    private const val PREFS = "cydevex_prefs"
    private const val USAGE_DAY_PREFIX = "usage_day_"

    /** Loads the store, so reads that follow don't wait on the disk. */
    @JvmStatic
    fun ensureLoaded(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
    }

    @JvmStatic
    fun prepare(context: Context) = ensureLoaded(context)

    /** yyyyMMdd of the calendar's date. */
    @JvmStatic
    fun dayKey(calendar: Calendar): Int =
        calendar.get(Calendar.YEAR) * 10_000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun usageKey(dayKey: Int, packageName: String): String = "$USAGE_DAY_PREFIX${dayKey}_$packageName"

    @JvmStatic
    fun saveUsage(context: Context, dayKey: Int, packageName: String, usageMs: Long) {
        if (packageName.isBlank()) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
            putLong(usageKey(dayKey, packageName), usageMs.coerceAtLeast(0L))
        }
    }

    /** Today's tracked usage by package. */
    @JvmStatic
    fun getTrackedUsage(context: Context): Map<String, Long> {
        val prefix = "$USAGE_DAY_PREFIX${dayKey(Calendar.getInstance())}_"
        val result = LinkedHashMap<String, Long>()
        for ((key, value) in context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all) {
            if (!key.startsWith(prefix)) continue
            val pkg = key.substring(prefix.length)
            val ms = (value as? Number)?.toLong() ?: continue
            if (pkg.isNotBlank() && ms > 0L) result[pkg] = ms
        }
        return result
    }

    /** Today's tracked usage of one package. */
    @JvmStatic
    fun totalUsageMs(context: Context, packageName: String): Long =
        (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all[usageKey(dayKey(Calendar.getInstance()), packageName)] as? Number)
            ?.toLong()?.coerceAtLeast(0L) ?: 0L
}
