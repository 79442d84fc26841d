/*
 * Reads the last tag scan back from the shared preference file as one value, or null when none is
 * stored.
 */
package history

import android.content.Context

/** The last action a scanned tag carried out, as NfcEntryActivity.recordAction stores it. */
object ActionHistory {
    data class NfcScan(
        val action: String,
        val profile: String?,
        val timestamp: Long,
        val durationMs: Long?,
        val resultingEnabled: Boolean,
    )

    fun readNfcScanHistory(context: Context): NfcScan? {
        val prefs = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        /**
         * A missing or blank action means no scan is recorded, so the other keys are never read.
         */
        val action = prefs.getString("nfc_last_action", null)?.takeIf { it.isNotBlank() } ?: return null
        /**
         * A stored duration of 0 or less comes back as null; a missing time reads as 0.
         */
        return NfcScan(
            action,
            prefs.getString("nfc_last_profile", null),
            prefs.getLong("nfc_last_at", 0L),
            prefs.getLong("nfc_last_duration_ms", 0L).takeIf { it > 0L },
            prefs.getBoolean("nfc_last_resulting_enabled", false),
        )
    }
}
