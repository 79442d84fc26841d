/*
 * Groups the rows of all four statistics entity types in one value.
 */
package app.statistics

data class Snapshot(
    val values: List<StatValueEntity>,
    val sessions: List<StatSessionEntity>,
    val events: List<StatEventEntity>,
    val metadata: List<StatMetadataEntity>,
)
