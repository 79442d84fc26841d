package stats

import android.content.Context
import androidx.core.content.edit
import app.cydevex.mode.UsagePrefs
import java.util.Calendar

// Today's foreground time that the accessibility service measures, in cydevex_prefs:
// usage_day_<yyyyMMdd>_<pkg> per app and profile_usage_day_<yyyyMMdd>__<profile>__<pkg> per profile
// (Long, ms). The running totals are kept in memory as well, so the 1 s heartbeat need not read
// the store each time; clearUsage / clearProfileUsage drop that cache, never the stored history.

private const val PREFS = "cydevex_prefs"
private val appUsage = HashMap<String, Long>()
private val profileUsage = HashMap<String, Long>()

private fun today(): Int = UsagePrefs.dayKey(Calendar.getInstance())

private fun profileUsageKey(day: Int, profile: String, pkg: String) = "profile_usage_day_${day}__${profile}__$pkg"

private fun stored(context: Context, key: String): Long =
    (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all[key] as? Number)?.toLong() ?: 0L

private fun add(context: Context, cache: HashMap<String, Long>, key: String, ms: Long) {
    synchronized(cache) {
        val total = (cache[key] ?: stored(context, key)) + ms
        cache[key] = total
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putLong(key, total) }
    }
}

fun recordAppUsage(context: Context, pkg: String, ms: Long) {
    if (pkg.isBlank() || ms <= 0L) return
    add(context, appUsage, UsagePrefs.usageKey(today(), pkg), ms)
}

fun recordProfileUsage(context: Context, profile: String, pkg: String, ms: Long) {
    if (pkg.isBlank() || ms <= 0L) return
    add(context, profileUsage, profileUsageKey(today(), profile, pkg), ms)
}

/** Today's foreground time of [pkg] under [profile]. */
fun getProfileUsageMs(context: Context, profile: String, pkg: String): Long {
    val key = profileUsageKey(today(), profile, pkg)
    return synchronized(profileUsage) { profileUsage[key] } ?: stored(context, key)
}

fun clearUsage(context: Context) {
    synchronized(appUsage) { appUsage.clear() }
}

fun clearProfileUsage(context: Context) {
    synchronized(profileUsage) { profileUsage.clear() }
}
