package app.cydevex.mode

/** A stored usage interval: [key] is its start, [value] its end (epoch milliseconds). */
data class KeyValue(val key: Long, val value: Long)
