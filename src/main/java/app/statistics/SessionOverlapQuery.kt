/*
 * Runs one SELECT against stat_sessions on a connection passed in as an untyped argument, and maps
 * each row to a StatSessionEntity. The constructor fixes the time range, the category and the
 * optional subject. invoke binds them, finds column positions by name and steps through the rows.
 * It closes the statement in every case and returns a list ordered by startMs.
 */
package app.statistics

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

/** Reads the sessions of a category, optionally of one subject, that overlap the given time range. */
class SessionOverlapQuery(
    val rangeStartMs: Long,
    val rangeEndMs: Long,
    val category: String,
    val subject: String?
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        val connection = input as SQLiteConnection
        // A session overlaps when it ends after rangeStartMs and starts before rangeEndMs, so
        // touching ends don't count: for range 100..200 a session 50..100 is left out and 50..101
        // is kept. Parameters 2 and 3 both carry the subject, so a null subject makes the first
        // test true and matches every subject.
        val statement = connection.prepare("\n        SELECT * FROM stat_sessions\n        WHERE category = ?\n          AND (? IS NULL OR subject = ?)\n          AND endMs > ?\n          AND startMs < ?\n        ORDER BY startMs ASC\n        ")
        try {
            statement.bindText(1, category)
            if (subject == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, subject)
            }
            if (subject == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, subject)
            }
            statement.bindLong(4, rangeStartMs)
            statement.bindLong(5, rangeEndMs)
            // Column positions are looked up by name rather than assumed, so the SELECT * column
            // order doesn't matter; a missing column throws.
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val categoryIndex = getColumnIndexOrThrow(statement, "category")
            val dayIndex = getColumnIndexOrThrow(statement, "day")
            val subjectIndex = getColumnIndexOrThrow(statement, "subject")
            val startIndex = getColumnIndexOrThrow(statement, "startMs")
            val endIndex = getColumnIndexOrThrow(statement, "endMs")
            val metadataIndex = getColumnIndexOrThrow(statement, "metadata")
            val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAtMs")
            val list = ArrayList<StatSessionEntity>()
            while (statement.step()) {
                val id = statement.getText(idIndex)
                val sessionCategory = statement.getText(categoryIndex)
                val day = statement.getLong(dayIndex).toInt()
                val sessionSubject = statement.getText(subjectIndex)
                val startMs = statement.getLong(startIndex)
                val endMs = statement.getLong(endIndex)
                // metadata may be NULL in the row and then becomes a Kotlin null.
                val metadata = if (statement.isNull(metadataIndex)) null else statement.getText(metadataIndex)
                val updatedAtMs = statement.getLong(updatedAtIndex)
                list.add(StatSessionEntity(id, sessionCategory, day, sessionSubject, startMs, endMs, metadata, updatedAtMs))
            }
            return list
        } finally {
            statement.close()
        }
    }
}
