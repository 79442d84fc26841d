package app.cydevex.mode

import android.content.Context

/** App usage is written as the accessibility service measures it; no session is held back in memory. */
object UsageSessionTracker {
    /** Before a backup: nothing is pending, as every measured interval is already stored. */
    @JvmStatic
    fun flush(context: Context) = Unit
}
