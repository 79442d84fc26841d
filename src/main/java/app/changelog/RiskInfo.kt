package app.changelog

/**
 * Every field has a default, so RiskInfo() means level NONE and no texts.
 */
data class RiskInfo(
    val level: RiskLevel = RiskLevel.NONE,
    val hint: String? = null,
    val warningTitle: String? = null,
    val warningMessage: String? = null,
)
