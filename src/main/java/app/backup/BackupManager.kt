/*
 * Builds, restores and moves app backups kept in Firestore. buildBackupPayload reads the default
 * and "cydevex_prefs" SharedPreferences and keeps the entries in the selected categories. It moves
 * date- and profile-keyed counters out of the prefs into list-shaped "stats" sections and, when
 * statistics are selected, adds a gzip/Base64 archive of the Room data. restore reverses this: it
 * writes the prefs back, runs importStatistics around UsageRepository's prepare/pause/finish sync
 * calls and then forces switch mode off. isSensitiveKey keeps credential- and billing-like keys
 * out of both directions, toJsonValue, fromJsonValue and chunkStatistics convert payloads to and
 * from JSON text, and the Firestore helpers list, fetch and restore backups under the user
 * document and answer through callbacks.
 */
package app.backup

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import app.statistics.UsageRepository
import app.cydevex.mode.ActivityHistory
import app.cydevex.mode.BlockSessionTracker
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.SwitchModeUsage
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.UsageSessionTracker
import app.cydevex.helpers.CydevexHelpers.Companion.categorizePreferenceKey
import app.cydevex.helpers.CydevexHelpers.Companion.categorizeStatKey
import app.cydevex.helpers.CydevexHelpers.Companion.getIncludedCategories
import app.cydevex.mode.ScheduleTimer
import at.solmerel.cydevex.lite.R
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.Locale
import java.util.zip.GZIPOutputStream

/**
 * A stateless singleton: its only field is the constant marker list, so calls share no state here
 * beyond the SharedPreferences files and repositories they touch.
 */
object BackupManager {
    /**
     * Matched as substrings of the trimmed, lower-cased key, so a key such as "my_purchase_flag"
     * or "firebase_uid" counts as sensitive too.
     */
    private val sensitiveKeys = listOf(
            "password",
            "refresh_token",
            "id_token",
            "app_lock",
            "pin_hash",
            "pin_salt",
            "unlock_pin",
            "emergency_pin",
            "premium",
            "subscription",
            "entitlement",
            "billing",
            "purchase",
            "access_token",
            "auth_token",
            "firebase",
    )

    /**
     * Moves the "stats" section out of the payload into JSON string chunks and records their
     * number under "stats_chunk_count".
     */
    fun chunkStatistics(value: Map<String, Any?>): ChunkedPayload {
        // Works on a copy, so the caller's map keeps its "stats" entry even after it is removed
        // from meta below.
        val meta = value.toMutableMap()
        val stats = value["stats"] as? Map<*, *>
        // With no stats map, or an empty one, the payload is returned unchanged: no
        // "stats_chunk_count" is added, and a "stats" value that is not a map stays in meta.
        if (stats == null || stats.isEmpty()) {
            return ChunkedPayload(meta = meta, chunks = emptyList())
        }

        val maxChunkLength = 180_000
        val json = JSONObject()
        stats.forEach { (key, item) ->
            val entryKey = key as? String ?: return@forEach
            // Keys that are not strings are dropped, and values are converted recursively by
            // toJsonValue.
            json.put(entryKey, toJsonValue(item))
        }

        val serialized = json.toString()
        // chunked splits by character count. For example, a 400,000-character JSON string gives
        // chunks of 180,000, 180,000 and 40,000 and a stats_chunk_count of 3. A split can fall
        // inside a token, so the chunks must be joined in order before they are parsed.
        val chunks = serialized.chunked(maxChunkLength)
        meta.remove("stats")
        meta["stats_chunk_count"] = chunks.size
        return ChunkedPayload(meta = meta, chunks = chunks)
    }

    /** Converts a value into something that can be stored inside a [JSONObject]. */
    fun toJsonValue(value: Any?): Any {
        // The branch order decides the result: null becomes JSONObject.NULL, primitives and
        // strings pass through, maps and collections are converted recursively, and anything else
        // is stored as its toString().
        return when (value) {
            null -> JSONObject.NULL
            is Boolean, is Number, is String -> value
            is Map<*, *> -> {
                val json = JSONObject()
                // Entries with non-string keys are skipped silently, matching chunkStatistics.
                value.forEach { (k, v) ->
                    val key = k as? String ?: return@forEach
                    json.put(key, toJsonValue(v))
                }
                json
            }
            is Iterable<*> -> {
                val array = JSONArray()
                value.forEach { array.put(toJsonValue(it)) }
                array
            }
            is Array<*> -> {
                val array = JSONArray()
                value.forEach { array.put(toJsonValue(it)) }
                array
            }
            else -> value.toString()
        }
    }

    /** Converts parsed JSON values back into read-only maps and lists. */
    fun fromJsonValue(value: Any?): Any? {
        // JSONObject.NULL is turned back into Kotlin null, so nulls written by toJsonValue survive
        // a round trip.
        if (value == null || value == JSONObject.NULL) return null
        if (value is JSONObject) {
            return buildMap<String, Any?> {
                val keys = value.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    put(key, fromJsonValue(value.get(key)))
                }
            }
        }
        if (value is JSONArray) {
            return buildList<Any?> {
                for (i in 0 until value.length()) {
                    add(fromJsonValue(value.get(i)))
                }
            }
        }
        // Numbers, strings and booleans pass through as the parser produced them. This is why the
        // import helpers below accept any Number or a numeric string rather than one exact type.
        return value
    }

    /**
     * Restores prefs and statistics from a downloaded backup payload and switches Cydevex off
     * afterwards.
     */
    fun restore(ctx: Context, payload: Map<String, Any?>) {
        // Precondition: at least one standard section must be present. Otherwise the method throws
        // a localized error before any preference or repository state is touched.
        if (!payload.containsKey("prefs") && !payload.containsKey("cydevex_prefs") && !payload.containsKey("stats")) {
            throw IllegalArgumentException(ctx.getString(R.string.cloud_sync_invalid_backup_missing_standard))
        }

        // A missing or non-map section becomes an empty map. restorePrefs still runs for it, so on
        // a full restore that file is cleared except for its sensitive keys.
        val appPrefs = payload["prefs"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val cydevexPrefs = payload["cydevex_prefs"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val statsRaw = payload["stats"]
        val statsMap = statsRaw as? Map<*, *>

        // Backups with a stats section but without a Room archive use the legacy statistics format.
        val roomArchive = statsMap?.get("room_archive") as? Map<*, *>
        // An explicit Boolean flag wins. Otherwise the backup is partial only when an
        // included-categories list exists and its recognized names do not cover every Category
        // value; names that Category.fromKey cannot map are ignored. With no list at all, the
        // backup is treated as full.
        val partial = when (val raw = payload["partial_backup"]) {
            is Boolean -> raw
            else -> {
                val included = getIncludedCategories(payload)
                if (included == null) {
                    false
                } else {
                    val explicit = included.mapNotNull { Category.fromKey(it) }.toSet()
                    !explicit.containsAll(Category.values().toSet())
                }
            }
        }
        // Decided before any import, because the log message at the end depends on it.
        val legacyStatsChunks = roomArchive == null && statsMap != null

        UsageRepository.prepareSync(ctx)
        val pendingOps = UsageRepository.pendingOps
        // The counter is raised before pauseSync. If pauseSync throws, it is lowered again (never
        // below 0) and the error is rethrown, so a failed start does not leave it raised.
        pendingOps.incrementAndGet()

        val clearBefore: Boolean
        try {
            UsageRepository.pauseSync(ctx)
            // A full backup replaces the prefs files; a partial one is merged over the current
            // values without clearing them.
            clearBefore = !partial
        } catch (t: Throwable) {
            pendingOps.updateAndGet { (it - 1).coerceAtLeast(0) }
            throw t
        }

        var restored: Int
        try {
            // Prefs are restored first and statistics last, so the clear done by restorePrefs
            // cannot wipe freshly imported counters.
            restorePrefs(ctx, appPrefs, cydevexPrefs = false, clearBefore = clearBefore)
            restorePrefs(ctx, cydevexPrefs, cydevexPrefs = true, clearBefore = clearBefore)
            restored = importStatistics(ctx, statsRaw)
        } catch (t: Throwable) {
            // On failure the repository is still finished and paused, just as on success, before
            // the error reaches the caller.
            UsageRepository.finishSync(ctx, roomArchive, clearBefore)
            UsageRepository.pauseSync(ctx)
            throw t
        }
        // Hands the Room archive, which may be null, and the clear flag to the repository after
        // the prefs and counters are in place.
        UsageRepository.finishSync(ctx, roomArchive, clearBefore)

        // Import the statistics once more so values overwritten while finishing the sync come back.
        if (restored > 0) {
            // The count is replaced, not added, so restored reflects the second pass over the same
            // stats section.
            restored = importStatistics(ctx, statsRaw)
        }

        UsageRepository.pauseSync(ctx)

        // Logged only for backups without a Room archive that actually wrote values.
        if (legacyStatsChunks && restored > 0) {
            CydevexPrefs.appendLog(
                    ctx,
                    "CloudSyncRuntime",
                    "Legacy statistics migration restored $restored preference values"
            )
        }

        try {
            // Switch mode is turned off, both temporary windows are set to 0 and the saved base
            // state is removed. commit() writes synchronously, so syncRuntime reads the new
            // values.
            val prefs = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putBoolean("switch_mode_enabled", false)
            editor.putLong("switch_mode_temp_disable_until", 0L)
            editor.putLong("switch_mode_temp_enable_until", 0L)
            editor.remove("switch_mode_base_before_temp_enable")
            editor.commit()
            // Failures here are only logged. A restore whose data import succeeded is still
            // reported as successful even if switch mode could not be forced off.
            val syncError = runCatching { SwitchModeManager.syncRuntime(ctx, false, true) }.exceptionOrNull()
            if (syncError != null) {
                Log.w("CloudSyncRuntime", "forceDisableCydevexAfterRestore runtime sync failed", syncError)
            }
        } catch (t: Throwable) {
            Log.w("CloudSyncRuntime", "forceDisableCydevexAfterRestore failed: " + t.message)
        }
    }

    /**
     * Builds the backup payload for the selected categories: prefs, Cydevex prefs, statistics and
     * a gzip/Base64 archive of the Room statistics.
     */
    fun buildBackupPayload(ctx: Context, selection: BackupSelection): Map<String, Any?> {
        // The timestamp is taken before the trackers are flushed, so created_at marks when the
        // export started.
        val createdAt = System.currentTimeMillis()
        // Flushing first writes any open usage and block sessions into storage before the prefs
        // are read below.
        UsageSessionTracker.flush(ctx)
        BlockSessionTracker.flush(ctx)

        // Account the currently running switch mode interval before it is exported.
        synchronized(SwitchModeUsage) {
            val cydevexPrefs = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val activeSince = ScheduleTimer.activeSinceMs(ctx)
            if (activeSince > 0L) {
                val now = System.currentTimeMillis()
                if (now > activeSince) {
                    SwitchModeUsage.recordActiveInterval(ctx, activeSince, now)
                    val editor = cydevexPrefs.edit()
                    editor.putLong("switch_mode_active_since_ms", now)
                    editor.apply()
                }
            }
        }

        // Read after the interval accounting above, so the exported counters include it.
        val defaultAll = PreferenceManager.getDefaultSharedPreferences(ctx).all
        val cydevexAll = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).all

        val selectedPrefs = LinkedHashMap<String, Any?>()
        // normalizeValues drops sensitive keys first. Default prefs are categorized with
        // categorizePreferenceKey, while Cydevex prefs below use categorizeStatKey.
        normalizeValues(defaultAll).forEach { (key, value) ->
            if (selection.includesCategory(categorizePreferenceKey(key))) {
                selectedPrefs[key] = value
            }
        }
        // Selected default prefs in the statistics category are split off here. They leave the
        // prefs export and reappear under stats.default_stats.
        val defaultStats = LinkedHashMap<String, Any?>()
        selectedPrefs.forEach { (key, value) ->
            if (categorizePreferenceKey(key) == Category.STATISTICS) {
                defaultStats[key] = value
            }
        }
        val prefsExport = selectedPrefs - defaultStats.keys

        val selectedCydevex = LinkedHashMap<String, Any?>()
        normalizeValues(cydevexAll).forEach { (key, value) ->
            if (selection.includesCategory(categorizeStatKey(key))) {
                selectedCydevex[key] = value
            }
        }
        // A mutable copy, because each collector below removes the keys it moves into stats.
        val cydevexExport = selectedCydevex.toMutableMap()

        val stats = LinkedHashMap<String, Any?>()
        // For example, "usage_day_12345678_abc" with value 42 becomes
        // {"d":"12345678","p":"abc","v":42} in stats.usage_day. The prefixes below differ, so no
        // key is claimed by two collectors.
        collectPatternStats(cydevexExport, stats, "usage_day", Regex("usage_day_(\\d{8})_(.+)")) {
            mapOf("d" to it.groupValues[1], "p" to it.groupValues[2])
        }
        collectPatternStats(cydevexExport, stats, "blocked_ms", Regex("blocked_ms_(\\d{8})_(.+)")) {
            mapOf("d" to it.groupValues[1], "p" to it.groupValues[2])
        }
        collectPatternStats(cydevexExport, stats, "blocked_count", Regex("blocked_count_(\\d{8})_(.+)")) {
            mapOf("d" to it.groupValues[1], "p" to it.groupValues[2])
        }
        collectPatternStats(cydevexExport, stats, "blocked_attempt", Regex("blocked_attempt_(\\d{8})_(.+)")) {
            mapOf("d" to it.groupValues[1], "p" to it.groupValues[2])
        }
        // Per-day counters without a profile part keep only the date field.
        collectPatternStats(cydevexExport, stats, "emergency_unlock_count", Regex("emergency_unlock_count_(\\d{8})")) {
            mapOf("d" to it.groupValues[1])
        }
        collectPatternStats(cydevexExport, stats, "nfc_scan_count", Regex("nfc_scan_count_(\\d{8})")) {
            mapOf("d" to it.groupValues[1])
        }

        val everRegex = Regex("usage_limit_ever__(.+)")
        val everEntries = ArrayList<Map<String, Any?>>()
        val everKeys = ArrayList<String>()
        // Only Boolean values are moved. A matching key with any other value type stays in
        // cydevex_prefs.
        for ((key, value) in cydevexExport) {
            val match = everRegex.matchEntire(key) ?: continue
            val flag = value as? Boolean
            if (flag != null) {
                everEntries.add(mapOf("p" to match.groupValues[1]) + mapOf("v" to flag))
                everKeys.add(key)
            }
        }
        if (everEntries.isNotEmpty()) {
            stats["usage_limit_ever"] = everEntries
            for (key in everKeys) {
                cydevexExport.remove(key)
            }
        }

        // The lazy group splits at the first "__": "usage_limit_min__a__b__c" gives pr "a" and p
        // "b__c". The import joins them again with "__", which gives back the same key.
        collectPatternStats(cydevexExport, stats, "usage_limit_min", Regex("usage_limit_min__(.+?)__(.+)")) {
            mapOf("pr" to it.groupValues[1], "p" to it.groupValues[2])
        }

        // Runs after the pattern collectors, so only the statistics keys they did not claim end up
        // under internal_stats.
        val internalKeys = cydevexExport.keys.filter { categorizeStatKey(it) == Category.STATISTICS }
        val internalStats = internalKeys.associateWith { cydevexExport.getValue(it) }
        if (internalStats.isNotEmpty()) {
            stats["internal_stats"] = internalStats
            for (key in internalStats.keys) {
                cydevexExport.remove(key)
            }
        }

        val statsPayload = stats.toMutableMap()
        if (defaultStats.isNotEmpty()) {
            statsPayload["default_stats"] = defaultStats
        }
        // Feeds up to 1000 app log entries into ActivityHistory first, so the per-day map exported
        // next includes them.
        ActivityHistory.importLogs(ctx, CydevexPrefs.readAppLogs(ctx, 1000))
        statsPayload["activity_history_days"] = ActivityHistory.loadMap(ctx)

        // The Room archive is built only when statistics are selected.
        if (selection.includesCategory(Category.STATISTICS)) {
            UsageRepository.prepareSync(ctx)
            val snapshot = UsageRepository.query { dao -> dao.exportSnapshot() }
            val (values, sessions, events, metadata) = snapshot

            val archive = JSONObject()
            val valueRows = JSONArray()
            // Each row is a positional array. The column order here is the format the archive's
            // reader must follow, and null columns are written as JSONObject.NULL so later
            // positions do not shift.
            for ((day, packageName, profileId, metric, longValue, doubleValue, textValue, updatedAt) in values) {
                val row = JSONArray()
                row.put(day)
                row.put(packageName)
                row.put(profileId)
                row.put(metric)
                row.put(longValue ?: JSONObject.NULL)
                row.put(doubleValue ?: JSONObject.NULL)
                row.put(textValue ?: JSONObject.NULL)
                row.put(updatedAt)
                valueRows.put(row)
            }
            archive.put("v", valueRows)

            val sessionRows = JSONArray()
            // Session rows keep the row id, with the nullable reason written as JSONObject.NULL.
            for ((id, packageName, profileId, startedAt, endedAt, durationMs, reason, day) in sessions) {
                val row = JSONArray()
                row.put(id)
                row.put(packageName)
                row.put(profileId)
                row.put(startedAt)
                row.put(endedAt)
                row.put(durationMs)
                row.put(reason ?: JSONObject.NULL)
                row.put(day)
                sessionRows.put(row)
            }
            archive.put("s", sessionRows)

            val eventRows = JSONArray()
            for ((id, type, packageName, profileId, timestamp, day, count) in events) {
                val row = JSONArray()
                row.put(id)
                row.put(type)
                row.put(packageName)
                row.put(profileId)
                row.put(timestamp)
                row.put(day)
                row.put(count)
                eventRows.put(row)
            }
            archive.put("e", eventRows)

            val metadataRows = JSONArray()
            // Metadata is stored as two-element [name, content] arrays.
            for ((name, content) in metadata) {
                metadataRows.put(JSONArray().put(name).put(content))
            }
            archive.put("m", metadataRows)

            val bytes = archive.toString().toByteArray(Charsets.UTF_8)
            val buffer = ByteArrayOutputStream()
            // use() closes the gzip stream, which writes its trailer before the buffer is read.
            GZIPOutputStream(buffer).use { it.write(bytes) }
            val encoded = Base64.getEncoder().encodeToString(buffer.toByteArray())
            // The Base64 text is cut into 240,000-character pieces that must be joined in order
            // before decoding. The row counts are stored next to the chunks.
            val chunks = encoded.chunked(240_000)
            statsPayload["room_archive"] = mapOf(
                    "version" to 1,
                    "encoding" to "gzip-base64",
                    "chunks" to chunks,
                    "value_count" to values.size,
                    "session_count" to sessions.size,
                    "event_count" to events.size,
            )
        }

        // Without the statistics category, "stats" is an empty map even though the collectors
        // above already ran.
        val statsExport = if (!selection.includesCategory(Category.STATISTICS)) emptyMap() else statsPayload
        // included_categories is sorted for a stable order. partial_backup is the flag that
        // restore reads first when it decides whether to clear.
        return mapOf(
                "backup_schema_version" to 201,
                "created_with_version" to "2.2.7",
                "created_with_version_code" to 227,
                "prefs" to prefsExport,
                "cydevex_prefs" to cydevexExport,
                "stats" to statsExport,
                "included_categories" to selection.categoryNames.toList().sorted(),
                "partial_backup" to !selection.allCategoriesIncluded,
                "created_at" to createdAt,
        )
    }

    /**
     * Moves every numeric entry whose key matches [regex] from [source] into a list under [name]
     * in [target]; each list item holds the fields from [toFields] plus the value as "v".
     */
    private fun collectPatternStats(
            source: MutableMap<String, Any?>,
            target: MutableMap<String, Any?>,
            name: String,
            regex: Regex,
            toFields: (MatchResult) -> Map<String, Any?>
    ) {
        // Keys must match the whole regex. Entries whose value is not a Number stay in source, and
        // every stored value becomes a Long, so a fractional number is truncated.
        val entries = ArrayList<Map<String, Any?>>()
        val matchedKeys = ArrayList<String>()
        for ((key, value) in source) {
            val match = regex.matchEntire(key) ?: continue
            val number = value as? Number ?: continue
            entries.add(toFields(match) + mapOf("v" to number.toLong()))
            matchedKeys.add(key)
        }
        // Keys are removed only after the loop, so source is not changed while it is being
        // iterated. A section appears in target only if at least one entry moved.
        if (entries.isNotEmpty()) {
            target[name] = entries
            for (key in matchedKeys) {
                source.remove(key)
            }
        }
    }

    /** Normalizes raw preference values into consistent types and drops sensitive keys. */
    fun normalizeValues(values: Map<String, *>): LinkedHashMap<String, Any?> {
        // LinkedHashMap keeps the input order. Sets, such as string-set prefs, become lists
        // without nulls, and restore turns all-string lists back into sets.
        val normalized = LinkedHashMap<String, Any?>()
        values.entries.forEach { (key, value) ->
            if (key.isSensitiveKey()) return@forEach
            val prepared =
                    when (value) {
                        is Set<*> -> value.filterNotNull().toList()
                        is Collection<*> -> value.filterNotNull().toList()
                        else -> value
                    }
            normalized[key] = prepared
        }
        return normalized
    }

    private fun String.isSensitiveKey(): Boolean {
        val normalized = this.trim().lowercase(Locale.ROOT)
        // Blank keys count as sensitive, so they are never exported and never written back.
        if (normalized.isBlank()) return true
        // Never overwrite these runtime-derived prefs from backup import.
        if (normalized in
                        setOf("switch_mode_active_since_ms", "cydevex_runtime_running_since")
        ) {
            return true
        }
        // A plain substring test: any key containing one of the markers anywhere is excluded.
        return sensitiveKeys.any { marker: String -> normalized.contains(marker) }
    }

    /**
     * Writes backup values into the default or the Cydevex SharedPreferences in one commit.
     * Sensitive keys are skipped and their current values are kept.
     */
    private fun restorePrefs(
            ctx: Context,
            values: Map<*, *>,
            cydevexPrefs: Boolean,
            clearBefore: Boolean
    ) {

        val prefs: SharedPreferences =
                if (cydevexPrefs) {
                    ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                } else {
                    PreferenceManager.getDefaultSharedPreferences(ctx)
                }
        // Current sensitive values are captured before a possible clear and written again after
        // the backup values, so they survive a full restore.
        val preservedSensitive = LinkedHashMap<String, Any?>()
        prefs.all.forEach { entry ->
            if (entry.key.isSensitiveKey()) {
                preservedSensitive[entry.key] = entry.value
            }
        }
        val editor = prefs.edit()
        if (clearBefore) {
            // SharedPreferences applies a clear() before the puts of the same commit, whatever the
            // call order, so restored values are not lost.
            editor.clear()
        }

        values.entries.forEach { entry ->
            val key = entry.key as? String ?: return@forEach
            // Sensitive keys in the backup are ignored, so the device's values always win for
            // them.
            if (key.isSensitiveKey()) return@forEach
            putRestoredValue(editor, key, entry.value)
        }
        preservedSensitive.forEach { (key, value) ->
            putRestoredValue(editor, key, value)
        }
        // commit() writes synchronously, so importStatistics and the repository calls that follow
        // see these values.
        editor.commit()
    }

    private fun putRestoredValue(editor: SharedPreferences.Editor, key: String, value: Any?) {
        // Values of other types, including null and Double, are skipped without an error.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> {
                // Whole numbers often arrive as Long. These keys are stored as Int when they fit,
                // matching how putIntStats writes usage_limit_min values: 30L becomes Int 30,
                // while 5,000,000,000L stays a Long.
                if ((key == "onboarding_version" || key.startsWith("usage_limit_min__")) &&
                                value in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()
                ) {
                    editor.putInt(key, value.toInt())
                } else {
                    editor.putLong(key, value)
                }
            }
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            is List<*> -> {
                // Only lists made entirely of strings are restored, as sets, so duplicates
                // collapse. Mixed lists are dropped.
                if (value.all { it is String }) editor.putStringSet(key, value.filterIsInstance<String>().toSet())
            }
            else -> Unit
        }
    }

    /**
     * Imports the statistics part of a backup: activity history, default and internal stats,
     * per-day counters and usage limits. Returns the number of stored preference values.
     */
    fun importStatistics(ctx: Context, statsMapAny: Any?): Int {
        // A non-map stats value returns 0 and writes nothing. Activity history writes are not
        // included in the returned count.
        val statsMap = statsMapAny as? Map<*, *> ?: return 0
        var stored = 0

        val historyMap = statsMap["activity_history_days"] as? Map<*, *>
        val typedHistory = historyMap?.mapNotNull { entry ->
            val k = entry.key as? String ?: return@mapNotNull null
            val v = entry.value as? String ?: return@mapNotNull null
            k to v
        }?.toMap()
        // The per-day history map takes precedence. Raw logs are used only when that map is absent
        // or is not a map.
        if (typedHistory != null) {
            ActivityHistory.save(ctx, typedHistory)
        } else if (statsMap.containsKey("activity_history_logs")) {
            val logs = (statsMap["activity_history_logs"] as? Collection<*>)?.filterIsInstance<String>()
                    ?: emptyList()
            // Locked on ActivityHistory while rebuilding. Entries are trimmed, filtered to valid
            // ones, deduplicated, sorted and grouped by day. If a day has 600 valid entries, the
            // last 500 in sorted order are kept.
            synchronized(ActivityHistory) {
                // Keep the last 500 valid entries per day, joined by the record separator.
                val grouped = logs.map { it.trim() }
                        .filter { it.isNotBlank() }
                        .filter { ActivityHistory.isValidEntry(it) }
                        .distinct()
                        .sorted()
                        .groupBy { ActivityHistory.dayKey(it) }
                        .mapValues { (_, entries) -> entries.takeLast(500).joinToString("\u001e") }
                ActivityHistory.save(ctx, grouped)
            }
        }

        run {
            val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
            val raw = statsMap["default_stats"] as? Map<*, *>
            // putAllPrefs uses apply(), so these default-file writes finish asynchronously.
            stored += putAllPrefs(prefs, raw)
        }
        val cydevexPrefs = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val cydevexRaw = statsMap["internal_stats"] as? Map<*, *>
        run {
            // A single editor collects internal stats, counters and limits, and everything is
            // committed once at the end.
            val editor = cydevexPrefs.edit()

            cydevexRaw?.forEach { entry ->
                val key = entry.key as? String ?: return@forEach
                val value = entry.value
                if (putGenericPref(editor, key, value)) stored++
            }

            // Items without a usable "v" or a valid name are skipped. "v" may be a number or a
            // numeric string, so {"d":"12345678","p":"abc","v":"42"} stores usage_day_12345678_abc
            // = 42L.
            fun putLongStats(key: String, mapNames: (Map<*, *>) -> String?) {
                val list = statsMap[key] as? Collection<*> ?: return
                list.forEach { item ->
                    val map = item as? Map<*, *> ?: return@forEach
                    val v = toLongValue(map["v"]) ?: return@forEach
                    val name = mapNames(map) ?: return@forEach
                    editor.putLong(name, v); stored++
                }
            }

            // The value is clamped to the Int range before it is stored: 3,000,000,000 becomes
            // 2,147,483,647.
            fun putIntStats(key: String, mapNames: (Map<*, *>) -> String?) {
                val list = statsMap[key] as? Collection<*> ?: return
                list.forEach { item ->
                    val map = item as? Map<*, *> ?: return@forEach
                    val v = toLongValue(map["v"])?.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())?.toInt() ?: return@forEach
                    val name = mapNames(map) ?: return@forEach
                    editor.putInt(name, v); stored++
                }
            }

            putLongStats("usage_day") { m -> keyWithDateAndProfile(m, "usage_day_") }
            putLongStats("blocked_ms") { m -> keyWithDateAndProfile(m, "blocked_ms_") }
            putLongStats("blocked_count") { m -> keyWithDateAndProfile(m, "blocked_count_") }
            putLongStats("blocked_attempt") { m -> keyWithDateAndProfile(m, "blocked_attempt_") }
            putIntStats("app_launch_count") { m -> keyWithDateAndProfile(m, "app_launch_count_") }
            putIntStats("open_count") { m -> keyWithDateAndProfile(m, "open_count_") }
            putLongStats("emergency_unlock_count") { m -> keyWithDate(m, "emergency_unlock_count_") }
            putLongStats("nfc_scan_count") { m -> keyWithDate(m, "nfc_scan_count_") }
            putLongStats("temp_enable_count") { m -> keyWithDate(m, "temp_enable_count_") }
            (statsMap["usage_limit_ever"] as? Collection<*>)?.forEach { item ->
                val map = item as? Map<*, *> ?: return@forEach
                // Accepts a Boolean, a number (non-zero means true) or the strings "1", "true",
                // "0" and "false" in any case. Any other value skips the item.
                val ever = when (val v = map["v"]) {
                    is Boolean -> v
                    is Number -> v.toInt() != 0
                    is String -> when (v.trim().lowercase(Locale.ROOT)) {
                        "1", "true" -> true
                        "0", "false" -> false
                        else -> null
                    }
                    else -> null
                } ?: return@forEach
                val profile = stringValue(map["p"]) ?: return@forEach
                editor.putBoolean("usage_limit_ever__$profile", ever)
                stored++
            }
            // Rebuilds the key that the export split apart. An item missing either part is
            // skipped.
            putIntStats("usage_limit_min") { m ->
                val profile = stringValue(m["pr"]) ?: return@putIntStats null
                val limitKey = stringValue(m["p"]) ?: return@putIntStats null
                "usage_limit_min__" + profile + "__" + limitKey
            }

            // Committed before restoreSplitPrefs opens its own editors on the same file.
            editor.commit()
        }

        // First checks the stats map's top-level keys against the repository key sets, then does
        // the same for a nested "values" map if one is present.
        stored += restoreSplitPrefs(cydevexPrefs, ctx, statsMap)
        (statsMap["values"] as? Map<*, *>)?.let { stored += restoreSplitPrefs(cydevexPrefs, ctx, it) }

        return stored
    }

    /**
     * Distributes known keys to the Cydevex, default and UI hint SharedPreferences. Returns the
     * number of stored values.
     */
    private fun restoreSplitPrefs(cydevexPrefs: SharedPreferences, ctx: Context, values: Map<*, *>): Int {
        val runtimeMap = linkedMapOf<String, Any?>()
        val statsPrefsMap = linkedMapOf<String, Any?>()
        val uiHintsMap = linkedMapOf<String, Any?>()

        values.forEach { (k, v) ->
            val key = k as? String ?: return@forEach
            // The first matching rule wins: a Cydevex runtime key goes to that file even if
            // another rule would also match. Keys that match no rule are dropped.
            when {
                UsageRepository.isCydevexPrefKey(key) -> runtimeMap[key] = v
                UsageRepository.isDefaultPrefKey(key) -> statsPrefsMap[key] = v
                UsageRepository.uiHintKeys.contains(key) -> uiHintsMap[key] = v
            }
        }

        // Each target file gets its own apply() through putAllPrefs, and the counts from all three
        // are added up.
        var stored = putAllPrefs(cydevexPrefs, runtimeMap)
        val statsPrefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        stored += putAllPrefs(statsPrefs, statsPrefsMap)
        val uiPrefs = ctx.getSharedPreferences("cydevex_ui_hints", Context.MODE_PRIVATE)
        stored += putAllPrefs(uiPrefs, uiHintsMap)
        return stored
    }

    internal fun keyWithDate(map: Map<*, *>, prefix: String): String? {
        // Returns null when "d" is missing or is not exactly 8 digits; for example, d 12345678
        // gives "nfc_scan_count_12345678".
        val d = parseDayStamp(map["d"]) ?: return null
        return "$prefix$d"
    }

    internal fun keyWithDateAndProfile(map: Map<*, *>, prefix: String): String? {
        val d = parseDayStamp(map["d"]) ?: return null
        val p = stringValue(map["p"]) ?: return null
        // The "_" between date and profile mirrors the export regex, giving keys such as
        // "blocked_ms_12345678_abc".
        return "$prefix${d}_$p"
    }

    internal fun parseDayStamp(value: Any?): String? {
        val s = stringValue(value) ?: return null
        // Numbers are accepted through stringValue, so 12345678L gives "12345678", while "1234567"
        // is rejected.
        return if (s.length == 8 && s.all { it.isDigit() }) s else null
    }

    /**
     * A fractional Number is truncated (3.5 becomes 3), but the string "3.5" gives null.
     */
    private fun toLongValue(v: Any?): Long? = when (v) {
        is Number -> v.toLong()
        is String -> v.trim().toLongOrNull()
        else -> null
    }

    private fun putGenericPref(editor: SharedPreferences.Editor, key: String, value: Any?): Boolean {
        // Double is checked before Number and stored as a Float. Any other Number is stored as a
        // Long.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putFloat(key, value.toFloat())
            is Number -> editor.putLong(key, value.toLong())
            is String -> {
                // A numeric string becomes a clamped Int for usage_limit_min__ keys and a Long for
                // keys the repository recognizes. Any other string is stored unchanged.
                val parsedLong = value.trim().toLongOrNull()
                when {
                    parsedLong != null && key.startsWith("usage_limit_min__") -> {
                        editor.putInt(key, parsedLong.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt())
                    }
                    parsedLong != null && (
                            UsageRepository.isCydevexPrefKey(key) ||
                            UsageRepository.isDefaultPrefKey(key) ||
                            key in UsageRepository.uiHintKeys
                            ) -> editor.putLong(key, parsedLong)
                    else -> editor.putString(key, value)
                }
            }
            is Collection<*> -> {
                // Only all-string collections become string sets. Mixed collections, null and
                // other types return false and are not counted.
                if (value.all { it is String }) {
                    editor.putStringSet(key, value.filterIsInstance<String>().toSet())
                } else return false
            }
            else -> return false
        }
        return true
    }

    private fun putAllPrefs(prefs: SharedPreferences, raw: Map<*, *>?): Int {
        // Returns 0 without opening an editor when there is nothing to write. The count covers
        // only values that putGenericPref accepted.
        if (raw == null || raw.isEmpty()) return 0
        val editor = prefs.edit()
        var count = 0
        raw.forEach { (k, v) ->
            val key = k as? String ?: return@forEach
            if (putGenericPref(editor, key, v)) count++
        }
        editor.apply()
        return count
    }

    /**
     * Blank strings become null. Numbers are truncated to whole values, so 3.9 gives "3".
     */
    internal fun stringValue(value: Any?): String? = when (value) {
        is String -> value.trim().takeIf { it.isNotEmpty() }
        is Number -> value.toLong().toString()
        else -> null
    }

    /** Whether the snapshot exists and holds any of the standard backup fields. */
    fun isValidBackupDocument(snapshot: DocumentSnapshot): Boolean {
        // A document with only "stats_chunk_count" also counts, so a backup whose stats were moved
        // into chunks passes this check.
        return snapshot.exists() &&
                (snapshot.contains("prefs") || snapshot.contains("cydevex_prefs") ||
                        snapshot.contains("stats") || snapshot.contains("stats_chunk_count"))
    }

    /** Loads the "stats_chunks" collection of a backup document. */
    fun loadStatsChunks(docRef: DocumentReference, callback: (Boolean, Any?) -> Unit) {
        // On success the raw QuerySnapshot is passed on. No ordering is requested here, so the
        // chunk order is left to the caller. Failures report (false, null).
        docRef.collection("stats_chunks")
                .get()
                .addOnSuccessListener { snapshot -> callback(true, snapshot) }
                .addOnFailureListener { callback(false, null) }
    }

    /**
     * Lists the newest backups of the signed-in user, with a backup kept on the user document
     * itself, as [CloudBackupMeta]s, newest first.
     */
    fun fetchBackups(ctx: Context, limit: Long, callback: (Boolean, String?, List<CloudBackupMeta>?) -> Unit) {
        val userRef = CloudSyncRuntime.userDocument()
        // Without a signed-in user, a localized error is reported and no query runs.
        if (userRef == null) {
            callback(false, ctx.getString(R.string.cloud_sync_no_logged_in), null)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val onResult = callback as (Boolean, String?, Any?) -> Unit
        // Newest first by created_at, with at most limit documents. The result goes to
        // CloudBackupListLoader, and failures go to BackupListRequestErrorHandler.
        val query = userRef.collection("backups").orderBy("created_at", Query.Direction.DESCENDING).limit(limit)
        val loader = CloudBackupListLoader(userRef, onResult, limit, ctx)
        query
                .get()
                .addOnSuccessListener { snapshot: QuerySnapshot -> loader(snapshot) }
                .addOnFailureListener(BackupListRequestErrorHandler(ctx, onResult))
    }

    /** Loads a backup with its statistics and restores it; [callback] gets (success, error). */
    fun restoreBackup(ctx: Context, backupId: String, callback: (Boolean, String?) -> Unit) {
        CloudSyncRuntime.loadBackupPayload(ctx, backupId) { success, error, payload ->
            if (!success || payload == null) {
                callback(false, error)
            } else {
                // Any exception from restore is caught and reported through the callback as its
                // localized message instead of being thrown.
                val failure = runCatching { restore(ctx, payload) }.exceptionOrNull()
                callback(failure == null, failure?.localizedMessage)
            }
        }
    }

    /** Loads one backup; "__root_document__" refers to the user document itself. */
    fun fetchBackupById(ctx: Context, backupId: String, callback: (Boolean, String?, Any?) -> Unit) {
        // An error while reading the auth state is treated the same as being signed out.
        val uid = runCatching { FirebaseAuth.getInstance().currentUser?.uid }.getOrNull()
        if (uid == null) {
            callback(false, ctx.getString(R.string.cloud_sync_no_logged_in), null)
            return
        }

        val userRef = FirebaseFirestore.getInstance().collection("users").document(uid)
        val task: Task<DocumentSnapshot> =
                if (backupId == "__root_document__") {
                    userRef.get()
                } else {
                    userRef.collection("backups").document(backupId).get()
                }
        task
                .addOnSuccessListener { doc ->
                    if (!isValidBackupDocument(doc)) {
                        // Documents that are missing or have no standard fields are reported as
                        // not found.
                        callback(false, ctx.getString(R.string.cloud_sync_backup_not_found), null)
                    } else {
                        // The document data is copied into a new map, and null data becomes an
                        // empty map.
                        callback(true, null, LinkedHashMap(doc.data ?: emptyMap()))
                    }
                }
                .addOnFailureListener { e -> callback(false, e.message, null) }
    }
}
