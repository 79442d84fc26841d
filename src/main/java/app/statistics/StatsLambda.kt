/*
 * Packs many small functions behind one (Any?) -> Any? type and picks the body by the index given
 * at construction, so a StatsLambda can be passed where a block or mapper is expected. Indices 0
 * to 3 run Room statements on a SQLiteConnection, and 4 formats a byte. Indices 5 and 16 to 21
 * turn regex matches into maps, and 6 to 15 turn such maps back into stat key strings. Index 22
 * builds a DataStore coordinator, and the rest map other inputs. The input's type must match the
 * index, since every case casts it to the type that case expects.
 */
package app.statistics

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.backup.BackupManager
import java.io.File

/** Room statements, stat key builders and small mappers, chosen by [index]. */
class StatsLambda(val index: Int) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        // Cases 0 and 1 empty a whole table and return Unit; unlike StatDeleteQuery, they ignore
        // day and category.
        return when (index) {
            0 -> {
                val connection = input as SQLiteConnection
                val statement = connection.prepare("DELETE FROM stat_sessions")
                try {
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            1 -> {
                val connection = input as SQLiteConnection
                val statement = connection.prepare("DELETE FROM stat_events")
                try {
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            2 -> {
                val connection = input as SQLiteConnection
                val statement = connection.prepare("SELECT * FROM stat_events ORDER BY timestampMs ASC")
                try {
                    // Columns are found by name, so the SELECT * order doesn't matter, and every
                    // event column is read as a non-null value.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val dayIndex = getColumnIndexOrThrow(statement, "day")
                    val timestampIndex = getColumnIndexOrThrow(statement, "timestampMs")
                    val categoryIndex = getColumnIndexOrThrow(statement, "category")
                    val tagIndex = getColumnIndexOrThrow(statement, "tag")
                    val messageIndex = getColumnIndexOrThrow(statement, "message")
                    val rawLineIndex = getColumnIndexOrThrow(statement, "rawLine")
                    val list = ArrayList<StatEventEntity>()
                    while (statement.step()) {
                        val id = statement.getText(idIndex)
                        val day = statement.getLong(dayIndex).toInt()
                        val timestampMs = statement.getLong(timestampIndex)
                        val category = statement.getText(categoryIndex)
                        val tag = statement.getText(tagIndex)
                        val message = statement.getText(messageIndex)
                        val rawLine = statement.getText(rawLineIndex)
                        list.add(StatEventEntity(id, day, timestampMs, category, tag, message, rawLine))
                    }
                    list
                } finally {
                    statement.close()
                }
            }
            3 -> {
                val connection = input as SQLiteConnection
                val statement = connection.prepare("SELECT * FROM stat_sessions ORDER BY startMs ASC")
                try {
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val categoryIndex = getColumnIndexOrThrow(statement, "category")
                    val dayIndex = getColumnIndexOrThrow(statement, "day")
                    val subjectIndex = getColumnIndexOrThrow(statement, "subject")
                    val startIndex = getColumnIndexOrThrow(statement, "startMs")
                    val endIndex = getColumnIndexOrThrow(statement, "endMs")
                    val metadataIndex = getColumnIndexOrThrow(statement, "metadata")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAtMs")
                    val list = ArrayList<StatSessionEntity>()
                    while (statement.step()) {
                        val id = statement.getText(idIndex)
                        val category = statement.getText(categoryIndex)
                        val day = statement.getLong(dayIndex).toInt()
                        val subject = statement.getText(subjectIndex)
                        val startMs = statement.getLong(startIndex)
                        val endMs = statement.getLong(endIndex)
                        // Only metadata may come back NULL and map to null; the mapping matches
                        // SessionOverlapQuery column for column.
                        val metadata = if (statement.isNull(metadataIndex)) null else statement.getText(metadataIndex)
                        val updatedAtMs = statement.getLong(updatedAtIndex)
                        list.add(StatSessionEntity(id, category, day, subject, startMs, endMs, metadata, updatedAtMs))
                    }
                    list
                } finally {
                    statement.close()
                }
            }
            // A byte becomes two lowercase hex digits, and a negative byte is taken as unsigned:
            // 10 gives 0a and -1 gives ff.
            4 -> String.format("%02x", input as Byte)
            5 -> {
                // Group 1 becomes key d and group 2 key p, the keys that case 12 reads back.
                val m = input as MatchResult
                mapOf("d" to m.groupValues[1], "p" to m.groupValues[2])
            }
            6 -> BackupManager.keyWithDateAndProfile(input as Map<String, Any?>, "usage_day_")
            7 -> {
                val map = input as Map<String, Any?>
                // The key is built only when both pr and p yield strings. For pr work and p com.x
                // it is usage_limit_min__work__com.x; otherwise the result is null.
                val profile = BackupManager.stringValue(map["pr"])
                if (profile != null) {
                    val pkg = BackupManager.stringValue(map["p"])
                    if (pkg != null) {
                        // This return leaves invoke itself, not just the when branch.
                        return "usage_limit_min__${profile}__$pkg"
                    }
                }
                null
            }
            8 -> BackupManager.keyWithDateAndProfile(input as Map<String, Any?>, "blocked_ms_")
            9 -> BackupManager.keyWithDateAndProfile(input as Map<String, Any?>, "blocked_count_")
            10 -> BackupManager.keyWithDateAndProfile(input as Map<String, Any?>, "blocked_attempt_")
            11 -> BackupManager.keyWithDateAndProfile(input as Map<String, Any?>, "app_launch_count_")
            12 -> {
                val map = input as Map<String, Any?>
                // The day goes through parseDayStamp, and a missing day or package gives null.
                // Without a profile the key has one underscore before the package, open_count_D_P;
                // with a profile it is open_count_D__PR__P.
                val day = BackupManager.parseDayStamp(map["d"])
                if (day != null) {
                    val pkg = BackupManager.stringValue(map["p"])
                    if (pkg != null) {
                        val profile = BackupManager.stringValue(map["pr"])
                        return if (profile == null) "open_count_${day}_$pkg"
                        else "open_count_${day}__${profile}__$pkg"
                    }
                }
                null
            }
            // Cases 13 to 15 call keyWithDate rather than keyWithDateAndProfile, each with its own
            // prefix.
            13 -> BackupManager.keyWithDate(input as Map<String, Any?>, "emergency_unlock_count_")
            14 -> BackupManager.keyWithDate(input as Map<String, Any?>, "nfc_scan_count_")
            15 -> BackupManager.keyWithDate(input as Map<String, Any?>, "temp_enable_count_")
            16, 17, 18 -> {
                val m = input as MatchResult
                mapOf("d" to m.groupValues[1], "p" to m.groupValues[2])
            }
            // These matches have one group, which becomes d; case 21 instead maps groups 1 and 2
            // to pr and p.
            19, 20 -> {
                val m = input as MatchResult
                mapOf("d" to m.groupValues[1])
            }
            21 -> {
                val m = input as MatchResult
                mapOf("pr" to m.groupValues[1], "p" to m.groupValues[2])
            }
            22 -> {
                val file = input as File
                // Because the path is canonical, two File objects that name the same file through
                // different paths pass the same path string to the coordinator.
                val absolutePath = file.canonicalFile.absolutePath
                androidx.datastore.core.createSingleProcessCoordinator(absolutePath)
            }
            23 -> {
                val clause = input as m4.m_2
                // Any value of b other than ASCENDING yields desc, and the direction is appended
                // with no separator.
                val direction = if (clause.b == m4.l_2.ASCENDING) "asc" else "desc"
                "${clause.a.a()}$direction"
            }
            // Indices 24 to 28, and any other number including negatives, pass the list to the
            // same call, differing only in its first argument.
            24 -> n4.d_2(5, input as List<Any?>)
            25 -> n4.d_2(1, input as List<Any?>)
            26 -> n4.d_2(8, input as List<Any?>)
            27 -> n4.d_2(7, input as List<Any?>)
            28 -> n4.d_2(10, input as List<Any?>)
            else -> n4.d_2(4, input as List<Any?>)
        }
    }
}
