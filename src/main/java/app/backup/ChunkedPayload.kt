package app.backup

/** A backup document's fields and its statistics as JSON string chunks (see chunkStatistics). */
data class ChunkedPayload(val meta: Map<String, Any?>, val chunks: List<String>)
