package app.statistics

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One index each on day, timestampMs and category, as the open delegate's schema has them.
 */
@Entity(
    tableName = "stat_events",
    indices = [Index(value = ["day"]), Index(value = ["timestampMs"]), Index(value = ["category"])]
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
