package at.solmerel.cydevex.lite.data.statistics

import androidx.room.RoomDatabase
import app.statistics.StatsDao

abstract class StatsDatabase : RoomDatabase() {

    /**
     * Room supplies the implementation, which returns one shared DAO per database instance.
     */
    abstract fun statsDao(): StatsDao

    companion object {

        /**
         * Singleton instance of the [StatsDatabase].
         */
        @Volatile
        private var instance: StatsDatabase? = null

    }

}
