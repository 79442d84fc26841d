package app.cydevex.mode

import app.support.AppViewHolder as StorageCodec

/**
 * Every text field is non-null, so absent notification parts must still be given as strings.
 */
data class BlockedNotificationEvent(
    val timeMillis: Long,
    val pkg: String,
    val profile: String,
    val reason: String,
    val title: String,
    val text: String,
    val bigText: String,
    val subText: String,
    val summaryText: String,
    val groupKey: String,
    val category: String,
    val channelId: String
) {
    /** The event as one line of the inbox store: its fields joined by U+001F (StorageCodec 16). */
    fun toStorageLine(): String = StorageCodec(16).invoke(this) as String

    companion object {
        /** The event of a stored line; null for a line without a package (StorageCodec 17). */
        @JvmStatic
        fun fromStorageLine(line: String): BlockedNotificationEvent? = StorageCodec(17).invoke(line) as BlockedNotificationEvent?
    }
}
