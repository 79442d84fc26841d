package app.common

import app.statistics.StatEventEntity
import app.statistics.StatSessionEntity
import app.statistics.StatValueEntity
import org.json.JSONArray

/**
 * kind 3: a byte as two upper-case hex digits. kinds 24, 25, 26: one row of a statistics backup
 * archive (a JSON array of the entity's fields in order) as a value, session or event entity.
 */
class IndexedFunction(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = when (kind) {
        3 -> String.format("%02X", p as Byte)
        24 -> (p as JSONArray).let { r ->
            StatValueEntity(r.getString(0), r.getString(1), r.getString(2), r.getString(3),
                r.optLongOrNull(4), r.optDoubleOrNull(5), r.optStringOrNull(6), r.getLong(7))
        }
        25 -> (p as JSONArray).let { r ->
            StatSessionEntity(r.getString(0), r.getString(1), r.getInt(2), r.getString(3),
                r.getLong(4), r.getLong(5), r.optStringOrNull(6), r.getLong(7))
        }
        else -> (p as JSONArray).let { r ->
            StatEventEntity(r.getString(0), r.getInt(1), r.getLong(2), r.getString(3),
                r.getString(4), r.getString(5), r.getString(6))
        }
    }

    private fun JSONArray.optLongOrNull(i: Int): Long? = if (isNull(i)) null else getLong(i)
    private fun JSONArray.optDoubleOrNull(i: Int): Double? = if (isNull(i)) null else getDouble(i)
    private fun JSONArray.optStringOrNull(i: Int): String? = if (isNull(i)) null else getString(i)
}
