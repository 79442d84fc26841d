package app.changelog

/** How risky blocking (or allowing) an app is; the app picker branches on the order. */
enum class RiskLevel { NONE, PROTECTED, CAUTION }
