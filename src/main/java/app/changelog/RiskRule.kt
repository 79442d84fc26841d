/*
 * Immutable value pairing a risk category with an action and a reason.
 */
package app.changelog

data class RiskRule(
    val category: RiskCategory,
    val action: ChartSegment,
    val reason: String,
)
