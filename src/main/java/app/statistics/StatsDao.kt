/*
 * Gives the app blocking read and write calls over the four stat tables of one RoomDatabase.
 * Writes go through performBlocking as non-read-only calls inside a transaction, and reads as
 * read-only calls outside one. Every insert uses one of four StatInsertAdapter instances built
 * once in init. exportSnapshot reads every table into a Snapshot, and replaceAll is its inverse,
 * emptying and refilling all tables in one transaction.
 */
package app.statistics

import app.support.AppViewHolder
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.execSQL

class StatsDao(val __db: RoomDatabase) {
    /**
     * One adapter per table, numbered 0 to 3 to match the type cases of StatInsertAdapter; mixing
     * them up would cast entities to the wrong class.
     */
    val __insertAdapterOfStatValueEntity: StatInsertAdapter
    val __insertAdapterOfStatSessionEntity: StatInsertAdapter
    val __insertAdapterOfStatEventEntity: StatInsertAdapter
    val __insertAdapterOfStatMetadataEntity: StatInsertAdapter

    init {
        this.__insertAdapterOfStatValueEntity = StatInsertAdapter(0)
        this.__insertAdapterOfStatSessionEntity = StatInsertAdapter(1)
        this.__insertAdapterOfStatEventEntity = StatInsertAdapter(2)
        this.__insertAdapterOfStatMetadataEntity = StatInsertAdapter(3)
    }

    fun insertEvents(events: List<StatEventEntity>) {
        val block = StatsWriteAction(this, events, 2)
        // The arguments after the database are read-only false and in-transaction true, so the
        // whole list is written, or rolled back if the block throws.
        performBlocking(this.__db, false, true, block)
    }

    fun insertSessions(sessions: List<StatSessionEntity>) {
        val block = StatsWriteAction(this, sessions, 1)
        performBlocking(this.__db, false, true, block)
    }

    fun insertValues(values: List<StatValueEntity>) {
        val block = StatsWriteAction(this, values, 0)
        performBlocking(this.__db, false, true, block)
    }

    @Suppress("UNCHECKED_CAST")
    fun readAllStats(): List<StatValueEntity> {
        val block = AppViewHolder(27)
        return performBlocking(this.__db, true, false, block) as List<StatValueEntity>
    }

    /** Every row of the four tables, with the export's schema and time as metadata. */
    @Suppress("UNCHECKED_CAST")
    fun exportSnapshot(): Snapshot {
        val values = readAllStats()
        // Each table is read in its own performBlocking call; StatsLambda 3 yields sessions
        // ordered by startMs and StatsLambda 2 yields events ordered by timestampMs.
        val sessions = performBlocking(this.__db, true, false, StatsLambda(3)) as List<StatSessionEntity>
        val events = performBlocking(this.__db, true, false, StatsLambda(2)) as List<StatEventEntity>
        val stored = performBlocking(this.__db, true, false) { connection ->
            val statement = connection.prepare("SELECT `key`, value FROM stat_metadata")
            try {
                // generateSequence stops at the first null, which the lambda returns once step()
                // reports no more rows.
                generateSequence { if (statement.step()) StatMetadataEntity(statement.getText(0), statement.getText(1)) else null }.toList()
            } finally {
                statement.close()
            }
        }
        // The stored rows, with schema "1" and the export time in epoch milliseconds in place of
        // any stored ones.
        val metadata = stored + listOf(StatMetadataEntity("schema", "1"), StatMetadataEntity("exported_at_ms", System.currentTimeMillis().toString()))
        // associateBy keeps the last row for each key at the position of that key's first
        // appearance, so stored [schema=0, a=x] becomes schema=1, a=x, then exported_at_ms.
        return Snapshot(values, sessions, events, metadata.associateBy { it.key }.values.toList())
    }

    fun replaceAll(
        values: List<StatValueEntity>,
        sessions: List<StatSessionEntity>,
        events: List<StatEventEntity>,
        metadata: List<StatMetadataEntity>
    ) {
        // The clear and insert of StatsScreenAction kind 0, in one write transaction (that kind
        // opens a transaction per table, which can't run inside this one).
        performBlocking(this.__db, false, true) { connection ->
            for (table in listOf("stat_values", "stat_sessions", "stat_events", "stat_metadata")) {
                // All four tables are emptied before any insert, so an empty list leaves its table
                // empty.
                connection.execSQL("DELETE FROM `$table`")
            }
            __insertAdapterOfStatValueEntity.insert(connection, values)
            __insertAdapterOfStatSessionEntity.insert(connection, sessions)
            __insertAdapterOfStatEventEntity.insert(connection, events)
            __insertAdapterOfStatMetadataEntity.insert(connection, metadata)
        }
    }

    fun upsertMetadata(metadata: StatMetadataEntity) {
        // The single entity goes through the metadata adapter's INSERT OR REPLACE, so a row that
        // clashes with it on a unique column is overwritten.
        performBlocking(this.__db, false, true) { connection ->
            __insertAdapterOfStatMetadataEntity.insert(connection, metadata)
        }
    }
}
