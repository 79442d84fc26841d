package app.cydevex.usage

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The day of [timeMs] as the heartbeat store keys it, "yyyy-MM-dd" in UTC (SwitchFunction kind 21). */
fun dayKey(timeMs: Long): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(timeMs))

/** How many heartbeat sets were kept on the last cleanup (SwitchFunction kind 21). */
val fallbackKey: Preferences.Key<Long> = longPreferencesKey("fire-count")
