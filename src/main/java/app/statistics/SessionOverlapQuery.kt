package app.statistics

/** Reads the sessions of a category, optionally of one subject, that overlap the given time range. */
class SessionOverlapQuery(
    val rangeStartMs: Long,
    val rangeEndMs: Long,
    val category: String,
    val subject: String?
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        val connection = input as Q0.a_2
        // The overlap test is strict. With range 100–200, a session 50–100 or 200–300 is left out,
        // and 150–250 is returned.
        val statement = connection.G("\n        SELECT * FROM stat_sessions\n        WHERE category = ?\n          AND (? IS NULL OR subject = ?)\n          AND endMs > ?\n          AND startMs < ?\n        ORDER BY startMs ASC\n        ")
        try {
            statement.m(1, category)
            // subject fills both parameters 2 and 3, and both must get the same value. A null
            // makes "? IS NULL" true, so sessions of every subject match.
            if (subject == null) {
                statement.c(2)
            } else {
                statement.m(2, subject)
            }
            if (subject == null) {
                statement.c(3)
            } else {
                statement.m(3, subject)
            }
            // The range start is compared with endMs and the range end with startMs.
            statement.a(4, rangeStartMs)
            statement.a(5, rangeEndMs)
            val idIndex = J0.D_2.A(statement, "id")
            val categoryIndex = J0.D_2.A(statement, "category")
            val dayIndex = J0.D_2.A(statement, "day")
            val subjectIndex = J0.D_2.A(statement, "subject")
            val startIndex = J0.D_2.A(statement, "startMs")
            val endIndex = J0.D_2.A(statement, "endMs")
            val metadataIndex = J0.D_2.A(statement, "metadata")
            val updatedAtIndex = J0.D_2.A(statement, "updatedAtMs")
            val list = ArrayList<StatSessionEntity>()
            while (statement.A()) {
                val id = statement.i(idIndex)
                val sessionCategory = statement.i(categoryIndex)
                val day = statement.k(dayIndex).toInt()
                val sessionSubject = statement.i(subjectIndex)
                val startMs = statement.k(startIndex)
                val endMs = statement.k(endIndex)
                val metadata = if (statement.v(metadataIndex)) null else statement.i(metadataIndex)
                val updatedAtMs = statement.k(updatedAtIndex)
                list.add(StatSessionEntity(id, sessionCategory, day, sessionSubject, startMs, endMs, metadata, updatedAtMs))
            }
            return list
        } finally {
            // Closed on every path, including when reading a row throws.
            statement.close()
        }
    }
}
