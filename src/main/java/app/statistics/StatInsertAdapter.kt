/*
 * Supplies Room's EntityInsertAdapter with both halves of an insert for four stat tables:
 * createQuery gives the INSERT OR REPLACE text and bind fills its placeholders from one entity.
 * The same type number drives both when blocks: 0 for values, 1 for sessions, 2 for events and any
 * other number for metadata. A row that clashes with an existing one on a unique column replaces
 * it rather than failing.
 */
package app.statistics

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/** Insert-or-replace adapter for one of the stat tables, chosen by [type]. */
class StatInsertAdapter(val type: Int) : EntityInsertAdapter<Any>() {

    /**
     * Bind positions follow the column order of the matching SQL in createQuery(); a change to one needs the
     * same change in the other.
     */
    override fun bind(statement: SQLiteStatement, entity: Any) {
        // The entity is cast to the class for this adapter's type, so passing, say, a session to a
        // type 0 adapter throws ClassCastException before anything is bound.
        when (type) {
            0 -> {
                val value = entity as StatValueEntity
                statement.bindText(1, value.id)
                statement.bindText(2, value.prefsName)
                statement.bindText(3, value.prefKey)
                statement.bindText(4, value.valueType)
                // Each of the three optional value columns gets SQL NULL when its field is null; a
                // non-null one is bound with the type that matches its column.
                val longValue = value.longValue
                if (longValue == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, longValue)
                }
                val realValue = value.realValue
                if (realValue == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindDouble(6, realValue)
                }
                val textValue = value.textValue
                if (textValue == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, textValue)
                }
                statement.bindLong(8, value.updatedAtMs)
            }
            1 -> {
                val session = entity as StatSessionEntity
                statement.bindText(1, session.id)
                statement.bindText(2, session.category)
                statement.bindLong(3, session.day.toLong())
                statement.bindText(4, session.subject)
                statement.bindLong(5, session.startMs)
                statement.bindLong(6, session.endMs)
                // A null metadata field is stored as SQL NULL, which the session queries read back
                // as null.
                val metadata = session.metadata
                if (metadata == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, metadata)
                }
                statement.bindLong(8, session.updatedAtMs)
            }
            2 -> {
                // Event rows carry no updatedAtMs, so this case binds seven positions against the
                // seven placeholders of its SQL.
                val event = entity as StatEventEntity
                statement.bindText(1, event.id)
                statement.bindLong(2, event.day.toLong())
                statement.bindLong(3, event.timestampMs)
                statement.bindText(4, event.category)
                statement.bindText(5, event.tag)
                statement.bindText(6, event.message)
                statement.bindText(7, event.rawLine)
            }
            else -> {
                val metadata = entity as StatMetadataEntity
                statement.bindText(1, metadata.key)
                statement.bindText(2, metadata.value)
            }
        }
    }

    override fun createQuery(): String {
        // Placeholder counts must equal the bound positions: eight for values and sessions, seven
        // for events, two for metadata.
        return when (type) {
            0 -> "INSERT OR REPLACE INTO `stat_values` (`id`,`prefsName`,`prefKey`,`valueType`,`longValue`,`realValue`,`textValue`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?,?)"
            1 -> "INSERT OR REPLACE INTO `stat_sessions` (`id`,`category`,`day`,`subject`,`startMs`,`endMs`,`metadata`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?,?)"
            2 -> "INSERT OR REPLACE INTO `stat_events` (`id`,`day`,`timestampMs`,`category`,`tag`,`message`,`rawLine`) VALUES (?,?,?,?,?,?,?)"
            else -> "INSERT OR REPLACE INTO `stat_metadata` (`key`,`value`) VALUES (?,?)"
        }
    }
}
