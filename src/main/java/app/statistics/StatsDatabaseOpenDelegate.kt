/*
 * Tells Room how to create, drop, open, prepare for migration and check the four statistics tables
 * at schema version 1. Room calls createAllTables for a new file, dropAllTables on destructive
 * rebuilds, onPreMigrate before and onPostMigrate after migrations, and onValidateSchema to
 * confirm the live tables match what the entity classes expect. The SQL in createAllTables and the
 * expected TableInfo values in onValidateSchema describe the same columns and indices, so a change
 * to one must be mirrored in the other or validation fails on open.
 */
package app.statistics

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import at.solmerel.cydevex.lite.data.statistics.StatsDatabase_Impl

/**
 * The superclass takes the schema version and two identity hashes; the first must equal the hash
 * written into room_master_table at the end of createAllTables.
 */
class StatsDatabaseOpenDelegate(val database: StatsDatabase_Impl) : RoomOpenDelegate(1, "312aefaa7d2f4983e63eacb3fe55c5c9", "0901b006d29be45e808cd17cfe4fe78e") {

    /**
     * Every statement uses IF NOT EXISTS, so running this on a file that already has some of the
     * tables leaves them untouched and only adds what is absent.
     */
    public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stat_values` (`id` TEXT NOT NULL, `prefsName` TEXT NOT NULL, `prefKey` TEXT NOT NULL, `valueType` TEXT NOT NULL, `longValue` INTEGER, `realValue` REAL, `textValue` TEXT, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // This allows one row per preferences file and key; a second row with the same pair
        // violates the constraint.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_stat_values_prefsName_prefKey` ON `stat_values` (`prefsName`, `prefKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stat_sessions` (`id` TEXT NOT NULL, `category` TEXT NOT NULL, `day` INTEGER NOT NULL, `subject` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `endMs` INTEGER NOT NULL, `metadata` TEXT, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // A session is unique per category, subject and start time; the two plain indexes below
        // let queries filter by category and start, or by day, without a full scan.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_stat_sessions_category_subject_startMs` ON `stat_sessions` (`category`, `subject`, `startMs`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stat_sessions_category_startMs` ON `stat_sessions` (`category`, `startMs`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stat_sessions_day` ON `stat_sessions` (`day`)")
        // Events have no unique key besides id, so identical lines with different ids can both be
        // stored.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stat_events` (`id` TEXT NOT NULL, `day` INTEGER NOT NULL, `timestampMs` INTEGER NOT NULL, `category` TEXT NOT NULL, `tag` TEXT NOT NULL, `message` TEXT NOT NULL, `rawLine` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stat_events_day` ON `stat_events` (`day`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stat_events_timestampMs` ON `stat_events` (`timestampMs`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stat_events_category` ON `stat_events` (`category`)")
        // The key column is the primary key, so each key holds one value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stat_metadata` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
        // Room reads the identity hash from this table on later opens to detect a schema that no
        // longer matches the compiled one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE with a fixed id keeps a single row, overwriting any older hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '312aefaa7d2f4983e63eacb3fe55c5c9')")
    }

    /**
     * Only the four entity tables are dropped; SQLite removes their indexes with them, and
     * room_master_table stays for createAllTables to overwrite.
     */
    public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `stat_values`")
        connection.execSQL("DROP TABLE IF EXISTS `stat_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `stat_events`")
        connection.execSQL("DROP TABLE IF EXISTS `stat_metadata`")
    }

    /**
     * Nothing extra runs after the tables are first created.
     */
    public override fun onCreate(connection: SQLiteConnection): Unit {}

    /**
     * Sets up the invalidation tracker's modification log on the opened connection (Room's own
     * onOpen step, reached through the database since it is protected there).
     */
    public override fun onOpen(connection: SQLiteConnection) {
        database.initInvalidationTracker(connection)
    }

    /**
     * No step is needed after a migration.
     */
    public override fun onPostMigrate(connection: SQLiteConnection): Unit {}

    /**
     * Drops each trigger whose name starts with room_fts_content_sync_ before migrations run;
     * createAllTables defines no triggers of its own.
     */
    public override fun onPreMigrate(connection: SQLiteConnection) {
        // Names are collected into a list and the statement is closed by use before any DROP runs,
        // so the schema is not changed while sqlite_master is still being stepped.
        val triggerNames: List<String> = buildList {
            connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { _cursor ->
                while (_cursor.step()) {
                    add(_cursor.getText(0))
                }
            }
        }
        for (triggerName: String in triggerNames) {
            // Other triggers are kept; if none match, the loop does nothing.
            if (triggerName.startsWith("room_fts_content_sync_")) {
                connection.execSQL("DROP TRIGGER IF EXISTS ".plus(triggerName))
            }
        }
    }

    /**
     * Builds the expected TableInfo for each table in the order values, sessions, events,
     * metadata, reads the live one with TableInfo.read, and returns a failed result at the first
     * mismatch with both definitions in the message.
     */
    public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsstat_values: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The first four Column arguments are name, SQL type, not-null flag and primary-key
        // position: 1 marks id as the sole key column, 0 the rest.
        _columnsstat_values.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsstat_values.put("prefsName", TableInfo.Column("prefsName", "TEXT", true, 0, null, 1))
        _columnsstat_values.put("prefKey", TableInfo.Column("prefKey", "TEXT", true, 0, null, 1))
        _columnsstat_values.put("valueType", TableInfo.Column("valueType", "TEXT", true, 0, null, 1))
        // The three value columns are the only nullable ones here, mirroring their lack of NOT
        // NULL in the create statement.
        _columnsstat_values.put("longValue", TableInfo.Column("longValue", "INTEGER", false, 0, null, 1))
        _columnsstat_values.put("realValue", TableInfo.Column("realValue", "REAL", false, 0, null, 1))
        _columnsstat_values.put("textValue", TableInfo.Column("textValue", "TEXT", false, 0, null, 1))
        _columnsstat_values.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, 1))
        val _indicesstat_values: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesstat_values.add(TableInfo.Index("index_stat_values_prefsName_prefKey", true, listOf("prefsName", "prefKey"), listOf("ASC", "ASC")))
        // The empty set means no foreign keys are expected.
        val _infostat_values: TableInfo = TableInfo("stat_values", _columnsstat_values, mutableSetOf(), _indicesstat_values)
        val _existingstat_values: TableInfo = TableInfo.read(connection, "stat_values")
        // Any difference in columns, foreign keys or indices fails here, and the later tables are
        // not checked.
        if (!_infostat_values.equals(_existingstat_values)) {
            return RoomOpenDelegate.ValidationResult(false, "stat_values(at.solmerel.cydevex.lite.data.statistics.StatValueEntity).\n Expected:\n" + _infostat_values + "\n Found:\n" + _existingstat_values)
        }
        val _columnsstat_sessions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsstat_sessions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsstat_sessions.put("category", TableInfo.Column("category", "TEXT", true, 0, null, 1))
        _columnsstat_sessions.put("day", TableInfo.Column("day", "INTEGER", true, 0, null, 1))
        _columnsstat_sessions.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, 1))
        _columnsstat_sessions.put("startMs", TableInfo.Column("startMs", "INTEGER", true, 0, null, 1))
        _columnsstat_sessions.put("endMs", TableInfo.Column("endMs", "INTEGER", true, 0, null, 1))
        _columnsstat_sessions.put("metadata", TableInfo.Column("metadata", "TEXT", false, 0, null, 1))
        _columnsstat_sessions.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, 1))
        val _indicesstat_sessions: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesstat_sessions.add(TableInfo.Index("index_stat_sessions_category_subject_startMs", true, listOf("category", "subject", "startMs"), listOf("ASC", "ASC", "ASC")))
        _indicesstat_sessions.add(TableInfo.Index("index_stat_sessions_category_startMs", false, listOf("category", "startMs"), listOf("ASC", "ASC")))
        _indicesstat_sessions.add(TableInfo.Index("index_stat_sessions_day", false, listOf("day"), listOf("ASC")))
        val _infostat_sessions: TableInfo = TableInfo("stat_sessions", _columnsstat_sessions, mutableSetOf(), _indicesstat_sessions)
        val _existingstat_sessions: TableInfo = TableInfo.read(connection, "stat_sessions")
        if (!_infostat_sessions.equals(_existingstat_sessions)) {
            return RoomOpenDelegate.ValidationResult(false, "stat_sessions(at.solmerel.cydevex.lite.data.statistics.StatSessionEntity).\n Expected:\n" + _infostat_sessions + "\n Found:\n" + _existingstat_sessions)
        }
        // stat_events has no unique index, only three plain ones, as in createAllTables.
        val _columnsstat_events: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsstat_events.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsstat_events.put("day", TableInfo.Column("day", "INTEGER", true, 0, null, 1))
        _columnsstat_events.put("timestampMs", TableInfo.Column("timestampMs", "INTEGER", true, 0, null, 1))
        _columnsstat_events.put("category", TableInfo.Column("category", "TEXT", true, 0, null, 1))
        _columnsstat_events.put("tag", TableInfo.Column("tag", "TEXT", true, 0, null, 1))
        _columnsstat_events.put("message", TableInfo.Column("message", "TEXT", true, 0, null, 1))
        _columnsstat_events.put("rawLine", TableInfo.Column("rawLine", "TEXT", true, 0, null, 1))
        val _indicesstat_events: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesstat_events.add(TableInfo.Index("index_stat_events_day", false, listOf("day"), listOf("ASC")))
        _indicesstat_events.add(TableInfo.Index("index_stat_events_timestampMs", false, listOf("timestampMs"), listOf("ASC")))
        _indicesstat_events.add(TableInfo.Index("index_stat_events_category", false, listOf("category"), listOf("ASC")))
        val _infostat_events: TableInfo = TableInfo("stat_events", _columnsstat_events, mutableSetOf(), _indicesstat_events)
        val _existingstat_events: TableInfo = TableInfo.read(connection, "stat_events")
        if (!_infostat_events.equals(_existingstat_events)) {
            return RoomOpenDelegate.ValidationResult(false, "stat_events(at.solmerel.cydevex.lite.data.statistics.StatEventEntity).\n Expected:\n" + _infostat_events + "\n Found:\n" + _existingstat_events)
        }
        val _columnsstat_metadata: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsstat_metadata.put("key", TableInfo.Column("key", "TEXT", true, 1, null, 1))
        _columnsstat_metadata.put("value", TableInfo.Column("value", "TEXT", true, 0, null, 1))
        // No indexes are expected: the primary key on key is declared on the column, not as a
        // separate index.
        val _indicesstat_metadata: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infostat_metadata: TableInfo = TableInfo("stat_metadata", _columnsstat_metadata, mutableSetOf(), _indicesstat_metadata)
        val _existingstat_metadata: TableInfo = TableInfo.read(connection, "stat_metadata")
        if (!_infostat_metadata.equals(_existingstat_metadata)) {
            return RoomOpenDelegate.ValidationResult(false, "stat_metadata(at.solmerel.cydevex.lite.data.statistics.StatMetadataEntity).\n Expected:\n" + _infostat_metadata + "\n Found:\n" + _existingstat_metadata)
        }
        // Reached only when all four tables match; the null message means there is no error.
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
