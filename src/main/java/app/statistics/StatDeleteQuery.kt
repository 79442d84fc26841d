/*
 * Deletes one day's rows from one of two stat tables in a single statement, on a connection
 * supplied as an untyped argument, and returns Unit.
 */
package app.statistics

import androidx.sqlite.SQLiteConnection

/** Deletes the stats of one [day]; [kind] picks the table. */
class StatDeleteQuery(val day: Int, val kind: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        // Kind 0 removes only the screen_unlock sessions of that day; any other value, such as 1
        // or -1, removes every event row of that day whatever its category.
        return when (kind) {
            0 -> {
                val connection = input as SQLiteConnection
                val statement = connection.prepare("DELETE FROM stat_sessions WHERE category = ? AND day = ?")
                try {
                    statement.bindText(1, "screen_unlock")
                    statement.bindLong(2, day.toLong())
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            else -> {
                val connection = input as SQLiteConnection
                val statement = connection.prepare("DELETE FROM stat_events WHERE day = ?")
                try {
                    statement.bindLong(1, day.toLong())
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
        }
    }
}
