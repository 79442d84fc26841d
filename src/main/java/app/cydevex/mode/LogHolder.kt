package app.cydevex.mode

import android.content.Context

/** The last NFC tag action, as the NFC entry screen stores it (`nfc_last_*` in `cydevex_prefs`). */
data class NfcScanHistory(
    val action: String,
    val profile: String?,
    val durationMs: Long?,
    val atMillis: Long,
    val resultingEnabled: Boolean,
)

object LogHolder {
    @JvmField
    val prefs = ScanHistoryPrefs()

    class ScanHistoryPrefs {
        /** The last tag action, or null when no tag was acted on yet. */
        fun readNfcScanHistory(context: Context): NfcScanHistory? {
            val sp = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val action = sp.getString("nfc_last_action", null)?.takeIf { it.isNotBlank() } ?: return null
            return NfcScanHistory(
                action = action,
                profile = sp.getString("nfc_last_profile", null),
                durationMs = sp.getLong("nfc_last_duration_ms", 0L).takeIf { it > 0L },
                atMillis = sp.getLong("nfc_last_at", 0L),
                resultingEnabled = sp.getBoolean("nfc_last_resulting_enabled", false),
            )
        }
    }
}
