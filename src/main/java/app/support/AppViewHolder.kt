/*
 * Single function object that dispatches on the integer kind fixed at construction, so one class
 * serves many unrelated one-argument lambdas. Each branch casts the argument to the type that
 * branch expects and returns a converted value, so a wrong argument type fails with
 * ClassCastException. The branches cover NFC record handling, byte-to-hex formatting, string
 * cleanup, a delimited text form of BlockedNotificationEvent and its parsing, JSON rows to
 * statistics entities, and reading or clearing the stat_values table through an SQLite connection.
 * Any kind not matched by 0 through 27, including negatives, falls to the final branch, which
 * deletes stat_values rows.
 */
package app.support

import android.content.pm.ResolveInfo
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.util.Log
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.statistics.StatEventEntity
import app.statistics.StatSessionEntity
import app.statistics.StatValueEntity
import app.cydevex.mode.BlockedNotificationEvent
import app.cydevex.mode.KeyValue
import app.cydevex.mode.TagMeta
import app.util.ParcelUtils
import androidx.datastore.core.CorruptionException
import androidx.room.DatabaseConfiguration
import androidx.room.RoomDatabase
import org.json.JSONArray
import java.util.Locale

// Shared function object; [kind] selects which lambda body runs.
class AppViewHolder(val kind: Int) : (Any?) -> Any? {
    constructor(owner: RoomDatabase) : this(11)

    override fun invoke(it: Any?): Any? = when (this.kind) {
        // Kind 0 copies the message's records into a list.
        0 -> (it as NdefMessage).records.toList()
        // Kinds 1 and 2 behave the same: any Throwable from converting the record to a URI yields
        // null instead of propagating.
        1 -> {
            val record = it as NdefRecord
            try {
                record.toUri()
            } catch (throwable: Throwable) {
                null
            }
        }
        2 -> {
            val record = it as NdefRecord
            try {
                record.toUri()
            } catch (throwable: Throwable) {
                null
            }
        }
        // Kinds 3 and 10 both give two upper-case hex digits. For a negative Byte, %X adds 256, so
        // -1 gives "FF", which matches kind 10's masking with 0xFF; kind 10 also pins Locale.US.
        3 -> String.format("%02X", it as Byte)
        4 -> {
            val ex = it as CorruptionException
            // Kind 4 logs the corruption with its exception and then returns a fixed value instead
            // of rethrowing.
            Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", ex)
            E4.k_2.b
        }
        5 -> {
            it as Void?
            Unit
        }
        6 -> "\u2022 " + (it as String)
        7 -> (it as String).trim()
        8 -> (it as String).isNotBlank()
        9 -> (it as ResolveInfo).activityInfo?.packageName
        10 -> String.format(Locale.US, "%02X", (it as Byte).toInt() and 0xFF)
        11 -> {
            it as DatabaseConfiguration
            throw NotImplementedError()
        }
        // Kind 12 steps once and returns whether a row was produced.
        12 -> (it as SQLiteStatement).step()
        13 -> {
            val statement = it as SQLiteStatement
            buildList {
                // Reads column 0 of every row; toInt keeps only the low 32 bits of each long.
                while (statement.step()) {
                    add(statement.getLong(0).toInt())
                }
            }
        }
        14 -> (it as String).isNotBlank()
        15 -> (it as m4.p_2).b()
        16 -> {
            val event = it as BlockedNotificationEvent
            listOf(event.timeMillis.toString(), ParcelUtils.sanitizeField(event.pkg), ParcelUtils.sanitizeField(event.profile), ParcelUtils.sanitizeField(event.reason), ParcelUtils.sanitizeField(event.title), ParcelUtils.sanitizeField(event.text), ParcelUtils.sanitizeField(event.bigText), ParcelUtils.sanitizeField(event.subText), ParcelUtils.sanitizeField(event.summaryText), ParcelUtils.sanitizeField(event.groupKey), ParcelUtils.sanitizeField(event.category), ParcelUtils.sanitizeField(event.channelId)).joinToString("\u001f")
        }
        17 -> {
            val parts = (it as String).split("\u001f")
            // Fewer than two parts means there is no package field, so the entry is rejected as
            // null.
            if (parts.size < 2) {
                null
            } else {
                // A missing or unparseable time becomes 0 instead of failing the whole entry.
                val timeMillis = parts.getOrNull(0)?.toLongOrNull() ?: 0L
                val packageName = ParcelUtils.trimToEmpty(parts.getOrNull(1))
                // A blank package also rejects the entry. Later fields are read with getOrNull, so
                // lines with fewer than twelve fields still parse.
                if (packageName.isBlank()) {
                    null
                } else {
                    BlockedNotificationEvent(timeMillis = timeMillis, pkg = packageName, profile = ParcelUtils.trimToEmpty(parts.getOrNull(2)), reason = ParcelUtils.trimToEmpty(parts.getOrNull(3)), title = ParcelUtils.trimToEmpty(parts.getOrNull(4)), text = ParcelUtils.trimToEmpty(parts.getOrNull(5)), bigText = ParcelUtils.trimToEmpty(parts.getOrNull(6)), subText = ParcelUtils.trimToEmpty(parts.getOrNull(7)), summaryText = ParcelUtils.trimToEmpty(parts.getOrNull(8)), groupKey = ParcelUtils.trimToEmpty(parts.getOrNull(9)), category = ParcelUtils.trimToEmpty(parts.getOrNull(10)), channelId = ParcelUtils.trimToEmpty(parts.getOrNull(11)))
                }
            }
        }
        18 -> (it as ResolveInfo).activityInfo?.packageName
        19 -> {
            val className = it as String
            // With no dot the whole name is returned: "a.b.Main" gives "Main", and "Main" gives
            // "Main".
            className.substringAfterLast('.', className)
        }
        // A null name maps to "~".
        20 -> (it as TagMeta).name?.lowercase() ?: "~"
        21 -> (it as TagMeta).uid
        22 -> {
            // A null key throws NullPointerException at the !! below.
            val key = it as String?
            key!!.startsWith("screen_unlock_sessions_")
        }
        23 -> {
            val entry = it as KeyValue
            "${entry.key}:${entry.value}"
        }
        24 -> {
            val row = it as JSONArray
            // Columns are read by position 0 to 7. Positions 4, 5 and 6 are nullable and are
            // checked with isNull first, while the other positions throw JSONException if they are
            // missing or not convertible.
            StatValueEntity(row.getString(0), row.getString(1), row.getString(2), row.getString(3), if (row.isNull(4)) {null} else {row.optLong(4)}, if (row.isNull(5)) {null} else {row.optDouble(5)}, if (row.isNull(6)) {null} else {row.optString(6)}, row.getLong(7))
        }
        25 -> {
            val row = it as JSONArray
            // Same positional rule, but only position 6 is nullable here.
            StatSessionEntity(row.getString(0), row.getString(1), row.getInt(2), row.getString(3), row.getLong(4), row.getLong(5), if (row.isNull(6)) {null} else {row.optString(6)}, row.getLong(7))
        }
        26 -> {
            val row = it as JSONArray
            StatEventEntity(row.getString(0), row.getInt(1), row.getLong(2), row.getString(3), row.getString(4), row.getString(5), row.getString(6))
        }
        27 -> {
            val connection = it as SQLiteConnection
            // Column indices are resolved by name once, before stepping, so the mapping does not
            // depend on the table's column order.
            val statement = connection.prepare("SELECT * FROM stat_values ORDER BY prefsName, prefKey")
            try {
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val prefsNameIndex = getColumnIndexOrThrow(statement, "prefsName")
                val prefKeyIndex = getColumnIndexOrThrow(statement, "prefKey")
                val valueTypeIndex = getColumnIndexOrThrow(statement, "valueType")
                val longValueIndex = getColumnIndexOrThrow(statement, "longValue")
                val realValueIndex = getColumnIndexOrThrow(statement, "realValue")
                val textValueIndex = getColumnIndexOrThrow(statement, "textValue")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAtMs")
                val list = mutableListOf<StatValueEntity>()
                while (statement.step()) {
                    list += StatValueEntity(statement.getText(idIndex), statement.getText(prefsNameIndex), statement.getText(prefKeyIndex), statement.getText(valueTypeIndex), if (statement.isNull(longValueIndex)) {null} else {statement.getLong(longValueIndex)}, if (statement.isNull(realValueIndex)) {null} else {statement.getDouble(realValueIndex)}, if (statement.isNull(textValueIndex)) {null} else {statement.getText(textValueIndex)}, statement.getLong(updatedAtIndex))
                }
                list
            } finally {
                // Closing in finally releases the statement even when a lookup or a row conversion
                // throws.
                statement.close()
            }
        }
        else -> {
            val connection = it as SQLiteConnection
            // The statement is stepped once to run the delete, and the branch returns Unit.
            val statement = connection.prepare("DELETE FROM stat_values")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
    }
}
