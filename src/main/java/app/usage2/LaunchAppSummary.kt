/*
 * Holds one app's launch count and total foreground time for the launch list.
 */
package app.usage2

data class LaunchAppSummary(
    val packageName: String,
    val label: String,
    val launchCount: Int,
    val totalMs: Long
)
