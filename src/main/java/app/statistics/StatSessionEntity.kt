package app.statistics

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index leads with category, so it serves lookups by category alone or by category plus day.
 */
@Entity(
    tableName = "stat_sessions",
    indices = [Index(value = ["category", "day"])]
)
data class StatSessionEntity(
    @PrimaryKey val id: String,
    val category: String,
    val day: Int,
    val subject: String,
    val startMs: Long,
    val endMs: Long,
    val metadata: String?,
    val updatedAtMs: Long
)
