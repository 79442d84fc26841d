package app.statistics

/** Insert-or-replace adapter for one of the stat tables, chosen by [type]. */
class StatInsertAdapter(val type: Int) : H.c_2<Any>() {

    /**
     * Bind positions follow the column order of the matching SQL in m(); a change to one needs the
     * same change in the other.
     */
    override fun f(statement: Q0.c_2, entity: Any) {
        when (type) {
            0 -> {
                val value = entity as StatValueEntity
                statement.m(1, value.id)
                statement.m(2, value.prefsName)
                statement.m(3, value.prefKey)
                statement.m(4, value.valueType)
                val longValue = value.longValue
                // The nullable columns get an explicit null bind instead of being skipped, so no
                // position is left unbound.
                if (longValue == null) {
                    statement.c(5)
                } else {
                    statement.a(5, longValue)
                }
                val realValue = value.realValue
                if (realValue == null) {
                    statement.c(6)
                } else {
                    statement.s(realValue)
                }
                val textValue = value.textValue
                if (textValue == null) {
                    statement.c(7)
                } else {
                    statement.m(7, textValue)
                }
                statement.a(8, value.updatedAtMs)
            }
            1 -> {
                val session = entity as StatSessionEntity
                statement.m(1, session.id)
                statement.m(2, session.category)
                // day is widened to Long for binding.
                statement.a(3, session.day.toLong())
                statement.m(4, session.subject)
                statement.a(5, session.startMs)
                statement.a(6, session.endMs)
                val metadata = session.metadata
                if (metadata == null) {
                    statement.c(7)
                } else {
                    statement.m(7, metadata)
                }
                statement.a(8, session.updatedAtMs)
            }
            2 -> {
                val event = entity as StatEventEntity
                statement.m(1, event.id)
                statement.a(2, event.day.toLong())
                statement.a(3, event.timestampMs)
                statement.m(4, event.category)
                statement.m(5, event.tag)
                statement.m(6, event.message)
                statement.m(7, event.rawLine)
            }
            else -> {
                val metadata = entity as StatMetadataEntity
                statement.m(1, metadata.key)
                statement.m(2, metadata.value)
            }
        }
    }

    /**
     * INSERT OR REPLACE means a row that clashes with an existing one on a uniqueness constraint
     * replaces it whole, rather than failing.
     */
    override fun m(): String {
        return when (type) {
            0 -> "INSERT OR REPLACE INTO `stat_values` (`id`,`prefsName`,`prefKey`,`valueType`,`longValue`,`realValue`,`textValue`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?,?)"
            1 -> "INSERT OR REPLACE INTO `stat_sessions` (`id`,`category`,`day`,`subject`,`startMs`,`endMs`,`metadata`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?,?)"
            2 -> "INSERT OR REPLACE INTO `stat_events` (`id`,`day`,`timestampMs`,`category`,`tag`,`message`,`rawLine`) VALUES (?,?,?,?,?,?,?)"
            else -> "INSERT OR REPLACE INTO `stat_metadata` (`key`,`value`) VALUES (?,?)"
        }
    }
}
