package app.statistics

/** Reads the stored app-usage sessions overlapping [startMs, endMs), of one package or of all. */
class UsageQueryTask(val packageName: String?, val startMs: Long, val endMs: Long) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(connection: Any?): Any? {
        val rows = SessionOverlapQuery(startMs, endMs, "app_usage", packageName).invoke(connection) as List<StatSessionEntity>
        return rows.map { ArchivedSession(it.subject, it.startMs, it.endMs) }
    }
}
