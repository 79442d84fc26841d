package app.cydevex.mode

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
)
