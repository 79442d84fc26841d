/*
 * Declares the Room database over four statistics entities at schema version 1 and exposes their
 * DAO, plus a companion slot for one shared instance.
 */
package at.solmerel.cydevex.lite.data.statistics

import androidx.room.Database
import androidx.room.RoomDatabase
import app.statistics.StatEventEntity
import app.statistics.StatMetadataEntity
import app.statistics.StatSessionEntity
import app.statistics.StatValueEntity
import app.statistics.StatsDao

/**
 * The schema is not exported and sits at version 1, so any change to these entities needs a raised
 * version and a migration before Room will open an existing file.
 */
@Database(
    entities = [StatValueEntity::class, StatSessionEntity::class, StatEventEntity::class, StatMetadataEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class StatsDatabase : RoomDatabase() {

    abstract fun statsDao(): StatsDao

    companion object {

        /**
         * Singleton instance of the [StatsDatabase].
         */
        @Volatile
        var instance: StatsDatabase? = null

    }

}
