package app.statistics

/** Deletes the stats of one [day]; [kind] picks the table. */
class StatDeleteQuery(val day: Int, val kind: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val connection = input as Q0.a_2
                // kind 0 removes only screen_unlock sessions of the day. Other session categories
                // stay.
                val statement = connection.G("DELETE FROM stat_sessions WHERE category = ? AND day = ?")
                try {
                    statement.m(1, "screen_unlock")
                    // Parameters are 1-based, and day is widened to Long for binding.
                    statement.a(2, day.toLong())
                    statement.A()
                } finally {
                    statement.close()
                }
                Unit
            }
            else -> {
                val connection = input as Q0.a_2
                val statement = connection.G("DELETE FROM stat_events WHERE day = ?")
                val dayValue = day.toLong()
                try {
                    statement.a(1, dayValue)
                    statement.A()
                } finally {
                    statement.close()
                }
                Unit
            }
        }
    }
}
