/*
 * An immutable pair of display strings: the opens label and the attempts label.
 */
package app.usage2

data class AppUsageMetrics(
    val opensLabel: String,
    val attemptsLabel: String,
)
