/*
 * Immutable record of one history row: its time, texts, icon, source and action, plus an optional
 * raw message.
 */
package app.usage2

data class HistoryEntry @JvmOverloads constructor(
    val timeMillis: Long,
    val title: String,
    val summary: String,
    val iconRes: Int,
    val source: EntrySource,
    val action: EntryAction,
    val rawMessage: String = "",
) {
    // The string form is labelled "Entry".
    override fun toString(): String =
        "Entry(timeMillis=$timeMillis, title=$title, summary=$summary, iconRes=$iconRes, source=$source, action=$action, rawMessage=$rawMessage)"
}
