/*
 * Adds one active interval to the totals: one session to the local day it starts on, its length
 * split at local midnights across the days it spans, and its full length to the overall total.
 * ScheduleTimer calls it when protection turns off.
 */
package app.cydevex.mode

import android.content.Context
import androidx.core.content.edit
import java.util.Calendar

/**
 * Time protection was active: `cydevex_active_day_ms_<yyyyMMdd>` (per day),
 * `cydevex_active_day_sessions_<yyyyMMdd>` (intervals begun that day) and `cydevex_active_overall_ms`.
 */
object SwitchModeUsage {
    @JvmStatic
    @Synchronized
    fun recordActiveInterval(context: Context, startMs: Long, endMs: Long) {
        // Empty or reversed intervals add nothing, not even a session.
        if (endMs <= startMs) return
        val prefs = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        fun read(key: String) = (prefs.all[key] as? Number)?.toLong() ?: 0L
        val day = Calendar.getInstance().apply { timeInMillis = startMs }
        prefs.edit {
            val sessionsKey = "cydevex_active_day_sessions_" + UsagePrefs.dayKey(day)
            putLong(sessionsKey, read(sessionsKey) + 1)
            var from = startMs
            // An interval that crosses midnight is split between its days.
            while (from < endMs) {
                day.timeInMillis = from
                val nextDay = (day.clone() as Calendar).apply {
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                    add(Calendar.DAY_OF_MONTH, 1)
                }.timeInMillis
                // Example: 23:30 to 00:45 gives 30 minutes to the first day, then 45 to the next;
                // the session counts on the first day only.
                val to = minOf(endMs, nextDay)
                val key = "cydevex_active_day_ms_" + UsagePrefs.dayKey(day)
                putLong(key, read(key) + (to - from))
                from = to
            }
            putLong("cydevex_active_overall_ms", read("cydevex_active_overall_ms") + (endMs - startMs))
        }
    }
}
