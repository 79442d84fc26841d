package app.usage2

/** Tracked usage of one app in one month ([month] 1-12). */
data class MonthUsage(val year: Int, val month: Int, val ms: Long)
