package app.cydevex.mode

import android.content.Context
import androidx.core.content.edit

/** Keeps the wall time at which protection last became active (`switch_mode_active_since_ms`); the interval counts as active time when it ends. */
object ScheduleTimer {
    private const val KEY_ACTIVE_SINCE = "switch_mode_active_since_ms"

    /** Stores now as the start when protection is on and none is stored; clears it when off. */
    @JvmStatic
    fun updateSchedule(context: Context, enabled: Boolean) {
        val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val since = sp.getLong(KEY_ACTIVE_SINCE, 0L)
        if (enabled && since <= 0L) {
            sp.edit { putLong(KEY_ACTIVE_SINCE, System.currentTimeMillis()) }
        } else if (!enabled && since != 0L) {
            // The interval that just ended counts as active time.
            if (since > 0L) SwitchModeUsage.recordActiveInterval(context, since, System.currentTimeMillis())
            sp.edit { putLong(KEY_ACTIVE_SINCE, 0L) }
        }
    }

    @JvmStatic
    fun activeSinceMs(context: Context): Long =
        context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getLong(KEY_ACTIVE_SINCE, 0L)
}
