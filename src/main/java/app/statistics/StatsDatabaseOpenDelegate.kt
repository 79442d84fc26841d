package app.statistics

import android.content.Intent
import at.solmerel.cydevex.lite.data.statistics.StatsDatabase_Impl
import java.util.concurrent.locks.ReentrantLock

/**
 * The first hash passed here must stay equal to the identity_hash written into room_master_table
 * when the tables are created. Any schema change has to update both strings together.
 */
class StatsDatabaseOpenDelegate(val database: StatsDatabase_Impl) : I0.K(1, "312aefaa7d2f4983e63eacb3fe55c5c9", "09999b6e027b3fd5e40e78dfb22afa66") {

    public override fun a(connection: Q0.a_2) {
        // The three value columns are the only nullable ones, so a row can hold a number, a real
        // or a text. valueType is stored alongside them.
        L1.a_2.h(connection, "CREATE TABLE IF NOT EXISTS `stat_values` (`id` TEXT NOT NULL, `prefsName` TEXT NOT NULL, `prefKey` TEXT NOT NULL, `valueType` TEXT NOT NULL, `longValue` INTEGER, `realValue` REAL, `textValue` TEXT, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Unique on (prefsName, prefKey), so each preferences file can have at most one row per
        // key.
        L1.a_2.h(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_stat_values_prefsName_prefKey` ON `stat_values` (`prefsName`, `prefKey`)")
        L1.a_2.h(connection, "CREATE TABLE IF NOT EXISTS `stat_sessions` (`id` TEXT NOT NULL, `category` TEXT NOT NULL, `day` INTEGER NOT NULL, `subject` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `endMs` INTEGER NOT NULL, `metadata` TEXT, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // A second session with the same category, subject and startMs breaks this unique index.
        L1.a_2.h(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_stat_sessions_category_subject_startMs` ON `stat_sessions` (`category`, `subject`, `startMs`)")
        L1.a_2.h(connection, "CREATE INDEX IF NOT EXISTS `index_stat_sessions_category_startMs` ON `stat_sessions` (`category`, `startMs`)")
        L1.a_2.h(connection, "CREATE INDEX IF NOT EXISTS `index_stat_sessions_day` ON `stat_sessions` (`day`)")
        L1.a_2.h(connection, "CREATE TABLE IF NOT EXISTS `stat_events` (`id` TEXT NOT NULL, `day` INTEGER NOT NULL, `timestampMs` INTEGER NOT NULL, `category` TEXT NOT NULL, `tag` TEXT NOT NULL, `message` TEXT NOT NULL, `rawLine` TEXT NOT NULL, PRIMARY KEY(`id`))")
        L1.a_2.h(connection, "CREATE INDEX IF NOT EXISTS `index_stat_events_day` ON `stat_events` (`day`)")
        L1.a_2.h(connection, "CREATE INDEX IF NOT EXISTS `index_stat_events_timestampMs` ON `stat_events` (`timestampMs`)")
        L1.a_2.h(connection, "CREATE INDEX IF NOT EXISTS `index_stat_events_category` ON `stat_events` (`category`)")
        L1.a_2.h(connection, "CREATE TABLE IF NOT EXISTS `stat_metadata` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
        // IF NOT EXISTS plus INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, even
        // when this runs again.
        L1.a_2.h(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        L1.a_2.h(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '312aefaa7d2f4983e63eacb3fe55c5c9')")
    }

    /**
     * Drops only the four data tables; room_master_table is left in place. No foreign keys are
     * declared, so drop order does not matter.
     */
    public override fun c(connection: Q0.a_2) {
        L1.a_2.h(connection, "DROP TABLE IF EXISTS `stat_values`")
        L1.a_2.h(connection, "DROP TABLE IF EXISTS `stat_sessions`")
        L1.a_2.h(connection, "DROP TABLE IF EXISTS `stat_events`")
        L1.a_2.h(connection, "DROP TABLE IF EXISTS `stat_metadata`")
    }

    public override fun r(connection: Q0.a_2): Unit {}

    public override fun s(connection: Q0.a_2) {
        val roomDatabase: J0.A_2 = database
        val invalidationTracker: J0.i = roomDatabase.d()
        val trackerImpl: J0.W_2 = invalidationTracker.c
        // query_only reports nonzero when the connection refuses writes; creating the log table
        // there would fail.
        val isQueryOnly: Boolean = connection.G("PRAGMA query_only").use { _statement ->
            _statement.A()
            _statement.q()
        }
        // The modification log and its triggers are only set up on writable connections.
        if (!isQueryOnly) {
            L1.a_2.h(connection, "PRAGMA temp_store = MEMORY")
            L1.a_2.h(connection, "PRAGMA recursive_triggers = 1")
            // Dropping first means the log always starts empty on open, despite IF NOT EXISTS
            // below.
            L1.a_2.h(connection, "DROP TABLE IF EXISTS room_table_modification_log")
            if (trackerImpl.d) {
                L1.a_2.h(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
            } else {
                // Same table, created without the TEMP keyword.
                L1.a_2.h(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)".replace("TEMP", ""))
            }
            val observedTables: J0.q_2 = trackerImpl.h
            val lock: ReentrantLock = observedTables.a
            lock.lock()
            try {
                observedTables.d = true
            } finally {
                lock.unlock()
            }
        }
        // The client is used only under this lock. When a client is set, a null intent makes
        // checkNotNull throw instead of skipping the call.
        synchronized(invalidationTracker.j_2) {
            val client: J0.m_2? = invalidationTracker.i
            if (client != null) {
                val intent: Intent = checkNotNull(invalidationTracker.h)
                client.a(intent)
            }
        }
    }

    public override fun t(connection: Q0.a_2): Unit {}

    /**
     * Drops every trigger whose name starts with room_fts_content_sync_; other triggers are kept.
     */
    public override fun u(connection: Q0.a_2) {
        // Names are collected and the cursor closed before any DROP runs, so sqlite_master is not
        // changed while it is still being read.
        val triggerNames: List<String> = buildList {
            connection.G("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { _cursor ->
                while (_cursor.A()) {
                    add(_cursor.i(0))
                }
            }
        }
        for (triggerName: String in triggerNames) {
            if (triggerName.startsWith("room_fts_content_sync_")) {
                L1.a_2.h(connection, "DROP TRIGGER IF EXISTS ".plus(triggerName))
            }
        }
    }

    /**
     * Compares the expected shape of each table with what the connection reports, in the order
     * stat_values, stat_sessions, stat_events, stat_metadata. The first mismatch returns false
     * with both descriptions; later tables are not checked.
     */
    public override fun v(connection: Q0.a_2): J0.F_2 {
        // These entries must agree with the CREATE TABLE statements, or even a freshly created
        // database fails this check.
        val _columnsstat_values: MutableMap<String, N0.f_2> = LinkedHashMap()
        _columnsstat_values.put("id", N0.f_2("id", "TEXT", true, 1, null, 1))
        _columnsstat_values.put("prefsName", N0.f_2("prefsName", "TEXT", true, 0, null, 1))
        _columnsstat_values.put("prefKey", N0.f_2("prefKey", "TEXT", true, 0, null, 1))
        _columnsstat_values.put("valueType", N0.f_2("valueType", "TEXT", true, 0, null, 1))
        _columnsstat_values.put("longValue", N0.f_2("longValue", "INTEGER", false, 0, null, 1))
        _columnsstat_values.put("realValue", N0.f_2("realValue", "REAL", false, 0, null, 1))
        _columnsstat_values.put("textValue", N0.f_2("textValue", "TEXT", false, 0, null, 1))
        _columnsstat_values.put("updatedAtMs", N0.f_2("updatedAtMs", "INTEGER", true, 0, null, 1))
        // Index names and uniqueness must match the CREATE INDEX statements exactly.
        val _indicesstat_values: MutableSet<N0.h_2> = mutableSetOf<N0.h_2>()
        _indicesstat_values.add(N0.h_2("index_stat_values_prefsName_prefKey", true, listOf("prefsName", "prefKey"), listOf("ASC", "ASC")))
        val _infostat_values: N0.i = N0.i("stat_values", _columnsstat_values, mutableSetOf(), _indicesstat_values)
        val _existingstat_values: N0.i = L1.a_2.E(connection, "stat_values")
        if (!_infostat_values.equals(_existingstat_values)) {
            return J0.F_2(false, "stat_values(at.solmerel.cydevex.lite.data.statistics.StatValueEntity).\n Expected:\n" + _infostat_values + "\n Found:\n" + _existingstat_values)
        }
        val _columnsstat_sessions: MutableMap<String, N0.f_2> = LinkedHashMap()
        _columnsstat_sessions.put("id", N0.f_2("id", "TEXT", true, 1, null, 1))
        _columnsstat_sessions.put("category", N0.f_2("category", "TEXT", true, 0, null, 1))
        _columnsstat_sessions.put("day", N0.f_2("day", "INTEGER", true, 0, null, 1))
        _columnsstat_sessions.put("subject", N0.f_2("subject", "TEXT", true, 0, null, 1))
        _columnsstat_sessions.put("startMs", N0.f_2("startMs", "INTEGER", true, 0, null, 1))
        _columnsstat_sessions.put("endMs", N0.f_2("endMs", "INTEGER", true, 0, null, 1))
        _columnsstat_sessions.put("metadata", N0.f_2("metadata", "TEXT", false, 0, null, 1))
        _columnsstat_sessions.put("updatedAtMs", N0.f_2("updatedAtMs", "INTEGER", true, 0, null, 1))
        val _indicesstat_sessions: MutableSet<N0.h_2> = mutableSetOf<N0.h_2>()
        _indicesstat_sessions.add(N0.h_2("index_stat_sessions_category_subject_startMs", true, listOf("category", "subject", "startMs"), listOf("ASC", "ASC", "ASC")))
        _indicesstat_sessions.add(N0.h_2("index_stat_sessions_category_startMs", false, listOf("category", "startMs"), listOf("ASC", "ASC")))
        _indicesstat_sessions.add(N0.h_2("index_stat_sessions_day", false, listOf("day"), listOf("ASC")))
        val _infostat_sessions: N0.i = N0.i("stat_sessions", _columnsstat_sessions, mutableSetOf(), _indicesstat_sessions)
        val _existingstat_sessions: N0.i = L1.a_2.E(connection, "stat_sessions")
        if (!_infostat_sessions.equals(_existingstat_sessions)) {
            return J0.F_2(false, "stat_sessions(at.solmerel.cydevex.lite.data.statistics.StatSessionEntity).\n Expected:\n" + _infostat_sessions + "\n Found:\n" + _existingstat_sessions)
        }
        val _columnsstat_events: MutableMap<String, N0.f_2> = LinkedHashMap()
        _columnsstat_events.put("id", N0.f_2("id", "TEXT", true, 1, null, 1))
        _columnsstat_events.put("day", N0.f_2("day", "INTEGER", true, 0, null, 1))
        _columnsstat_events.put("timestampMs", N0.f_2("timestampMs", "INTEGER", true, 0, null, 1))
        _columnsstat_events.put("category", N0.f_2("category", "TEXT", true, 0, null, 1))
        _columnsstat_events.put("tag", N0.f_2("tag", "TEXT", true, 0, null, 1))
        _columnsstat_events.put("message", N0.f_2("message", "TEXT", true, 0, null, 1))
        _columnsstat_events.put("rawLine", N0.f_2("rawLine", "TEXT", true, 0, null, 1))
        val _indicesstat_events: MutableSet<N0.h_2> = mutableSetOf<N0.h_2>()
        _indicesstat_events.add(N0.h_2("index_stat_events_day", false, listOf("day"), listOf("ASC")))
        _indicesstat_events.add(N0.h_2("index_stat_events_timestampMs", false, listOf("timestampMs"), listOf("ASC")))
        _indicesstat_events.add(N0.h_2("index_stat_events_category", false, listOf("category"), listOf("ASC")))
        val _infostat_events: N0.i = N0.i("stat_events", _columnsstat_events, mutableSetOf(), _indicesstat_events)
        val _existingstat_events: N0.i = L1.a_2.E(connection, "stat_events")
        if (!_infostat_events.equals(_existingstat_events)) {
            return J0.F_2(false, "stat_events(at.solmerel.cydevex.lite.data.statistics.StatEventEntity).\n Expected:\n" + _infostat_events + "\n Found:\n" + _existingstat_events)
        }
        val _columnsstat_metadata: MutableMap<String, N0.f_2> = LinkedHashMap()
        _columnsstat_metadata.put("key", N0.f_2("key", "TEXT", true, 1, null, 1))
        _columnsstat_metadata.put("value", N0.f_2("value", "TEXT", true, 0, null, 1))
        // Empty because stat_metadata has no secondary index; its key column is the primary key.
        val _indicesstat_metadata: MutableSet<N0.h_2> = mutableSetOf()
        val _infostat_metadata: N0.i = N0.i("stat_metadata", _columnsstat_metadata, mutableSetOf(), _indicesstat_metadata)
        val _existingstat_metadata: N0.i = L1.a_2.E(connection, "stat_metadata")
        if (!_infostat_metadata.equals(_existingstat_metadata)) {
            return J0.F_2(false, "stat_metadata(at.solmerel.cydevex.lite.data.statistics.StatMetadataEntity).\n Expected:\n" + _infostat_metadata + "\n Found:\n" + _existingstat_metadata)
        }
        return J0.F_2(true, null)
    }
}
