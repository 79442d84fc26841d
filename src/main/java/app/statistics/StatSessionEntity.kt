package app.statistics

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The indices are those of the open delegate's schema (identity hash 312aefaa…): one row per
 * category, subject and start; lookups by category and start, and by day.
 */
@Entity(
    tableName = "stat_sessions",
    indices = [
        Index(value = ["category", "subject", "startMs"], unique = true),
        Index(value = ["category", "startMs"]),
        Index(value = ["day"]),
    ]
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
