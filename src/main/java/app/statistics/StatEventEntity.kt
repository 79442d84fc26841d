package app.statistics

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index on day then timestampMs lets one day's rows be read in timestamp order.
 */
@Entity(
    tableName = "stat_events",
    indices = [Index(value = ["day", "timestampMs"])]
)
data class StatEventEntity(
    @PrimaryKey val id: String,
    val day: Int,
    val timestampMs: Long,
    val category: String,
    val tag: String,
    val message: String,
    val rawLine: String
)
