/*
 * Room table of string key–value pairs, one row per key.
 */
package app.statistics

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stat_metadata")
data class StatMetadataEntity(
    @PrimaryKey val key: String,
    val value: String
)
