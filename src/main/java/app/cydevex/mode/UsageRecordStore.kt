/*
 * Keeps screen-on intervals, one key per start time. decode parses comma-separated start:end
 * pairs, and readRecord takes the pair with the latest end. save writes an interval only when its
 * end is later than both the stored end and any end already written for that key in the same call.
 */
package app.cydevex.mode

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Screen-on intervals in `cydevex_prefs`, one key a start time: `screen_unlock_sessions_<start>` =
 * `"<start>:<end>"`. A longer copy of a stored interval replaces it.
 */
object UsageRecordStore {
    private const val PREFIX = "screen_unlock_sessions_"

    @JvmStatic
    fun isRecordKey(key: String): Boolean = key.startsWith(PREFIX)

    /** `"start:end"` pairs, separated by commas; malformed pairs are skipped. */
    @JvmStatic
    fun decode(raw: String?): List<KeyValue> =
        raw.orEmpty().split(',').mapNotNull { part ->
            val start = part.substringBefore(':', "").trim().toLongOrNull()
            val end = part.substringAfter(':', "").trim().toLongOrNull()
            // Drops pairs with no colon, bad numbers or an end before the start; a zero-length
            // pair is kept.
            if (start != null && end != null && end >= start) KeyValue(start, end) else null
        }

    @JvmStatic
    fun readRecord(prefs: SharedPreferences, key: String): UsageRecord {
        // A missing or non-String value yields a (0, 0) record, so any positive end beats it.
        val stored = decode(runCatching { prefs.getString(key, null) }.getOrNull()).maxByOrNull { it.value }
        return if (stored != null) UsageRecord(stored.key, stored.value) else UsageRecord(0L, 0L)
    }

    /** Stores intervals given as [KeyValue] or [UsageRecord]. */
    @JvmStatic
    fun save(context: Context, records: List<Any>) {
        val prefs = context.applicationContext.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val written = HashMap<String, Long>()
        prefs.edit {
            for (record in records) {
                val (start, end) = when (record) {
                    is KeyValue -> record.key to record.value
                    is UsageRecord -> record.start to record.end
                    else -> continue
                }
                if (end <= start) continue
                val key = PREFIX + start
                // written covers keys put earlier in this edit, which prefs does not show until
                // the edit is applied.
                if (maxOf(readRecord(prefs, key).end, written[key] ?: 0L) >= end) continue
                written[key] = end
                putString(key, "$start:$end")
            }
        }
    }
}
