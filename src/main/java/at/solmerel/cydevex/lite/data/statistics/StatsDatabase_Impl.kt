/*
 * Concrete Room database for StatsDatabase. It registers the four statistics tables with the
 * invalidation tracker, hands schema creation and validation to StatsDatabaseOpenDelegate, and
 * builds the DAO once per database object. The four table names appear both in the tracker and in
 * clearAllTables and must match the entities' table names. No auto-migrations or type converters
 * are registered.
 */
package at.solmerel.cydevex.lite.data.statistics

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import app.statistics.StatsDao
import app.statistics.StatsDatabaseOpenDelegate
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

public class StatsDatabase_Impl : StatsDatabase() {
    /**
     * Version 1 has nothing to migrate from, so the list is empty.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

    protected override fun createInvalidationTracker(): InvalidationTracker {
        // With no shadow tables and no views, the tracker watches only the four base tables named
        // below.
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        // Observers of a table hear of writes only if it is named here, so a table left out would
        // never trigger a refresh.
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "stat_values",
            "stat_sessions",
            "stat_events",
            "stat_metadata",
        )
    }

    /**
     * The delegate gets this database so it can call initInvalidationTracker when the connection
     * opens.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate = StatsDatabaseOpenDelegate(this)

    /** Lets the open delegate run Room's protected invalidation-tracker set-up on open. */
    internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    public override fun clearAllTables() {
        // The false tells Room that no foreign keys need handling while the four tables are
        // emptied.
        super.performClear(false, "stat_values", "stat_sessions", "stat_events", "stat_metadata")
    }

    public override fun statsDao(): StatsDao {
        return daoLazy.value
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to statsDao still share one
     * StatsDao.
     */
    private val daoLazy: Lazy<StatsDao> = lazy {
        StatsDao(this)
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val requiredAutoMigrationSpecs = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return requiredAutoMigrationSpecs
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        // StatsDao is listed with an empty list because it needs no type converters.
        typeConvertersMap.put(StatsDao::class, listOf())
        return typeConvertersMap
    }
}
