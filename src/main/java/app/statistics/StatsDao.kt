package app.statistics

import app.support.CapturingLambda
import app.support.IndexedLambda

/**
 * Holds one insert adapter per stat table.
 */
class StatsDao(val __db: J0.A_2) {
    val __insertAdapterOfStatValueEntity: StatInsertAdapter
    val __insertAdapterOfStatSessionEntity: StatInsertAdapter
    val __insertAdapterOfStatEventEntity: StatInsertAdapter
    val __insertAdapterOfStatMetadataEntity: StatInsertAdapter

    init {
        // These numbers must match the branches of StatInsertAdapter: 0 values, 1 sessions, 2
        // events, 3 metadata.
        this.__insertAdapterOfStatValueEntity = StatInsertAdapter(0)
        this.__insertAdapterOfStatSessionEntity = StatInsertAdapter(1)
        this.__insertAdapterOfStatEventEntity = StatInsertAdapter(2)
        this.__insertAdapterOfStatMetadataEntity = StatInsertAdapter(3)
    }

    fun insertEvents(events: MutableList<StatEventEntity>) {
        val block = InsertListBlock(this, events, 2)
        H.c_2.H(this.__db, false, true, block)
    }

    fun insertSessions(sessions: MutableList<StatSessionEntity>) {
        val block = InsertListBlock(this, sessions, 1)
        H.c_2.H(this.__db, false, true, block)
    }

    fun insertValues(values: MutableList<StatValueEntity>) {
        val block = InsertListBlock(this, values, 0)
        H.c_2.H(this.__db, false, true, block)
    }

    fun readAllStats(): List<*> {
        val block = IndexedLambda(27)
        return H.c_2.H(this.__db, true, false, block) as List<*>
    }

    /**
     * All four lists go to one block in a single call, not four separate calls.
     */
    fun replaceAll(
        values: MutableList<StatValueEntity>,
        sessions: MutableList<StatSessionEntity>,
        events: MutableList<StatEventEntity>,
        metadata: MutableList<StatMetadataEntity>
    ) {
        val block = ReplaceAllBlock(this, values, sessions, events, metadata, 0)
        H.c_2.H(this.__db, false, true, block)
    }

    /**
     * The write for a single row uses the same flags as the list inserts.
     */
    fun upsertMetadata(metadata: StatMetadataEntity) {
        val block = CapturingLambda(10, this, metadata)
        H.c_2.H(this.__db, false, true, block)
    }
}
