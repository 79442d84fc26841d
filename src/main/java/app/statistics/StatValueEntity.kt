/*
 * Room row for one preference value with nullable long, real and text columns; the unique index
 * allows one row per prefsName and prefKey pair.
 */
package app.statistics

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "stat_values",
    indices = [Index(value = ["prefsName", "prefKey"], unique = true)]
)
data class StatValueEntity(
    @PrimaryKey val id: String,
    val prefsName: String,
    val prefKey: String,
    val valueType: String,
    val longValue: Long?,
    val realValue: Double?,
    val textValue: String?,
    val updatedAtMs: Long
)
