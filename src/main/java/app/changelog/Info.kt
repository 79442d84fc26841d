package app.changelog

/**
 * Every field has a default, so Info() means level NONE and no texts.
 */
data class Info(
    val level: StatsLambda = StatsLambda.NONE,
    val hint: String? = null,
    val warningTitle: String? = null,
    val warningMessage: String? = null,
)
