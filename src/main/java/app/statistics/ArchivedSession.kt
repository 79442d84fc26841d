/*
 * Holds one subject's span as start and end millisecond values.
 */
package app.statistics

data class ArchivedSession(
    val subject: String,
    val startMs: Long,
    val endMs: Long,
)
