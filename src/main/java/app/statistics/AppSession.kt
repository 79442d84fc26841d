/*
 * Holds one package's usage span as start and end millisecond values.
 */
package app.statistics

data class AppSession(
    val packageName: String,
    val startMs: Long,
    val endMs: Long,
)
