/*
 * Batch-inserts a list through the DAO's insert adapters on the given connection, choosing the
 * entity type by index: 0 values, 1 sessions, any other events.
 */
package app.statistics

import androidx.sqlite.SQLiteConnection

class StatsWriteAction(
    private val dao: StatsDao,
    private val items: List<*>,
    private val index: Int
) : Function1<SQLiteConnection, Unit> {
    override fun invoke(_connection: SQLiteConnection) {
        when (index) {
            0 -> dao.__insertAdapterOfStatValueEntity.insert(_connection, items as List<app.statistics.StatValueEntity>)
            1 -> dao.__insertAdapterOfStatSessionEntity.insert(_connection, items as List<app.statistics.StatSessionEntity>)
            else -> dao.__insertAdapterOfStatEventEntity.insert(_connection, items as List<app.statistics.StatEventEntity>)
        }
    }
}
