package app.cydevex.mode

/** A screen-on interval read back from the store, from [start] to [end] (epoch milliseconds). */
data class UsageRecord(val start: Long, val end: Long)
