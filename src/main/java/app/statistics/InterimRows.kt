package app.statistics

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL
import org.json.JSONArray

/**
 * Interim copy of the stat-row branches 24-28 of app.support.AppViewHolder and 2-3 of StatsLambda,
 * for as long as those files wait for other classes (KeyValue, Firestore internals). Deleted, and
 * its callers pointed back, once they compile.
 */
internal class InterimRows(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = when (kind) {
        24 -> (it as JSONArray).let { r -> StatValueEntity(r.getString(0), r.getString(1), r.getString(2), r.getString(3), if (r.isNull(4)) null else r.optLong(4), if (r.isNull(5)) null else r.optDouble(5), if (r.isNull(6)) null else r.optString(6), r.getLong(7)) }
        25 -> (it as JSONArray).let { r -> StatSessionEntity(r.getString(0), r.getString(1), r.getInt(2), r.getString(3), r.getLong(4), r.getLong(5), if (r.isNull(6)) null else r.optString(6), r.getLong(7)) }
        26 -> (it as JSONArray).let { r -> StatEventEntity(r.getString(0), r.getInt(1), r.getLong(2), r.getString(3), r.getString(4), r.getString(5), r.getString(6)) }
        27 -> rows(it as SQLiteConnection, "SELECT * FROM stat_values ORDER BY prefsName, prefKey", listOf("id", "prefsName", "prefKey", "valueType", "longValue", "realValue", "textValue", "updatedAtMs")) { s, c ->
            StatValueEntity(s.getText(c[0]), s.getText(c[1]), s.getText(c[2]), s.getText(c[3]), if (s.isNull(c[4])) null else s.getLong(c[4]), if (s.isNull(c[5])) null else s.getDouble(c[5]), if (s.isNull(c[6])) null else s.getText(c[6]), s.getLong(c[7]))
        }
        2 -> rows(it as SQLiteConnection, "SELECT * FROM stat_events ORDER BY timestampMs ASC", listOf("id", "day", "timestampMs", "category", "tag", "message", "rawLine")) { s, c ->
            StatEventEntity(s.getText(c[0]), s.getLong(c[1]).toInt(), s.getLong(c[2]), s.getText(c[3]), s.getText(c[4]), s.getText(c[5]), s.getText(c[6]))
        }
        3 -> rows(it as SQLiteConnection, "SELECT * FROM stat_sessions ORDER BY startMs ASC", listOf("id", "category", "day", "subject", "startMs", "endMs", "metadata", "updatedAtMs")) { s, c ->
            StatSessionEntity(s.getText(c[0]), s.getText(c[1]), s.getLong(c[2]).toInt(), s.getText(c[3]), s.getLong(c[4]), s.getLong(c[5]), if (s.isNull(c[6])) null else s.getText(c[6]), s.getLong(c[7]))
        }
        else -> (it as SQLiteConnection).execSQL("DELETE FROM stat_values")
    }

    private fun <T> rows(connection: SQLiteConnection, sql: String, columns: List<String>, row: (SQLiteStatement, List<Int>) -> T): List<T> {
        val statement = connection.prepare(sql)
        try {
            val c = columns.map { getColumnIndexOrThrow(statement, it) }
            val list = mutableListOf<T>()
            while (statement.step()) list += row(statement, c)
            return list
        } finally {
            statement.close()
        }
    }
}
