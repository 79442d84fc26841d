package app.cydevex.mode

import android.content.Context

/** Blocks are counted when they happen (CydevexPrefs.recordBlockedAttempt); none is held in memory. */
object BlockSessionTracker {
    /** Before a backup: nothing is pending. */
    @JvmStatic
    fun flush(context: Context) = Unit
}
