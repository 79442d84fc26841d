package app.statistics

import app.support.AppViewHolder
import android.content.Context
import app.changelog.NamedThreadFactory
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.room.Room
import androidx.room.util.performBlocking
import app.usage2.StatsArchiveSync
import at.solmerel.cydevex.lite.data.statistics.StatsDatabase
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.util.Base64
import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream

/**
 * Front end of the statistics database (Room [StatsDatabase], file cydevex_lite_statistics.db):
 * opens it, mirrors the statistics keys of the app's preference files into stat_values, keeps
 * app-usage and screen-unlock sessions, and exports or restores the archive for backups.
 */
object UsageRepository {
    private const val DATABASE_NAME = "cydevex_lite_statistics.db"
    private const val APP_USAGE = "app_usage"
    private const val SCREEN_UNLOCK = "screen_unlock"
    private const val DEFAULT_PREFS = "__default_preferences__"
    private const val MIGRATION_KEY = "shared_preferences_migration_version"

    /** Per-day counters and records that cydevex_prefs holds for the statistics. */
    private val statPrefixes = listOf(
        "usage_day_", "profile_usage_day_", "blocked_ms_", "blocked_count_", "blocked_attempt_",
        "open_count_", "app_launch_count_", "screen_unlock_sessions_", "cydevex_active_day_ms_",
        "cydevex_active_day_sessions_", "nfc_scan_count_", "emergency_unlock_count_",
        "limit_hit_count_", "limit_reached_", "temp_enable_count_",
    )

    val uiHintKeys: Set<String> = setOf("home_blocked_apps_expanded", "bottom_nav_tour_pending", "bottom_nav_tour_version")

    val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor(NamedThreadFactory(2)) }

    /** Raised while Room rows are written back into the preferences, so they are not mirrored again. */
    val importsInProgress = AtomicInteger()

    /** Restores in progress; the preference mirror is off while it is above zero. */
    val pendingOps = AtomicInteger()

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var wiping = false

    private val listeners = listOf(PrefsChangeListener(0), PrefsChangeListener(1), PrefsChangeListener(2), PrefsChangeListener(3))
    private var listening = false

    fun isCydevexPrefKey(key: String): Boolean =
        key == "cydevex_active_overall_ms" || statPrefixes.any { key.startsWith(it) }

    fun isDefaultPrefKey(key: String): Boolean = key == "usage_insights_ignored_packages"

    /** Opens the database, starts the preference mirror and runs the one-time import. */
    fun initialize(context: Context) {
        // Each Application (each process; each Robolectric test) opens its own database and
        // registers its own listeners.
        val first = appContext !== context.applicationContext
        if (first && appContext != null) {
            synchronized(this) {
                StatsDatabase.instance?.close()
                StatsDatabase.instance = null
            }
            synchronized(listeners) { listening = false }
        }
        appContext = context.applicationContext
        prepare()
        if (first) {
            setListening(true)
            executor.execute { migrateIfNeeded() }
        }
    }

    fun ensureInitialized(context: Context) {
        if (appContext == null || StatsDatabase.instance == null) initialize(context)
    }

    /** Builds the database once [initialize] has named the context. */
    fun prepare() {
        if (StatsDatabase.instance != null || wiping) return
        val context = checkNotNull(appContext) { "UsageRepository.initialize was not called" }
        synchronized(this) {
            if (StatsDatabase.instance == null) {
                StatsDatabase.instance = Room.databaseBuilder(context, StatsDatabase::class.java, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build()
            }
        }
    }

    fun dao(): StatsDao {
        prepare()
        return checkNotNull(StatsDatabase.instance) { "statistics database is closed" }.statsDao()
    }

    private fun database(): StatsDatabase {
        prepare()
        return checkNotNull(StatsDatabase.instance) { "statistics database is closed" }
    }

    /** Runs [block] on the statistics thread and waits for its result. */
    fun <T> runSync(block: () -> T): T {
        if (Thread.currentThread().name == "CydevexLiteStatsRoom") return block()
        return executor.submit<T> { block() }.get()
    }

    fun <T> query(block: (StatsDao) -> T): T = runSync { block(dao()) }

    /** Runs one statement block, such as [UsageQueryTask], on a reading connection. */
    fun runQuery(task: (Any?) -> Any?): Any? = performBlocking(database(), true, false) { task(it) }

    /** Screen-unlock sessions overlapping [startMs, endMs). */
    @Suppress("UNCHECKED_CAST")
    fun querySessions(startMs: Long, endMs: Long): List<ArchivedSession> {
        val rows = runQuery(SessionOverlapQuery(startMs, endMs, SCREEN_UNLOCK, null)) as List<StatSessionEntity>
        return rows.map { ArchivedSession(it.subject, it.startMs, it.endMs) }
    }

    /** Stores app-usage sessions (subject = package); a session already stored is replaced. */
    fun saveSessions(context: Context, sessions: List<ArchivedSession>) {
        if (sessions.isEmpty()) return
        ensureInitialized(context)
        val now = System.currentTimeMillis()
        dao().insertSessions(sessions.map { sessionEntity(APP_USAGE, it.subject, it.startMs, it.endMs, now) })
    }

    /** Replaces the screen-unlock sessions of each day in [byDay] with the given ones. */
    fun replaceUnlockSessions(context: Context, byDay: Map<Int, List<ArchivedSession>>) {
        ensureInitialized(context)
        val now = System.currentTimeMillis()
        val db = database()
        for ((day, sessions) in byDay) {
            performBlocking(db, false, true) { connection ->
                StatDeleteQuery(day, 0).invoke(connection)
                dao().__insertAdapterOfStatSessionEntity.insert(
                    connection,
                    sessions.map { sessionEntity(SCREEN_UNLOCK, it.subject, it.startMs, it.endMs, now) },
                )
            }
        }
    }

    private fun sessionEntity(category: String, subject: String, startMs: Long, endMs: Long, now: Long) =
        StatSessionEntity("$category:$subject:$startMs", category, dayOf(startMs), subject, startMs, endMs, null, now)

    fun dayOf(timeMs: Long): Int {
        val cal = Calendar.getInstance().apply { timeInMillis = timeMs }
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH)
    }

    /** After a usage backfill: the new records go to the archive. */
    fun onSyncFinished(context: Context) {
        StatsArchiveSync.scheduleArchive(context)
    }

    /** Mirrors one change of a watched preferences file into stat_values. */
    fun onPreferenceChanged(file: String, prefs: SharedPreferences, key: String?) {
        if (key == null || importsInProgress.get() > 0 || pendingOps.get() > 0 || wiping) return
        if (!isMirrored(file, key)) return
        val value = prefs.all[key]
        executor.execute {
            runCatching {
                val row = valueRow(file, key, value)
                if (row == null) deleteValue(file, key) else dao().insertValues(listOf(row))
            }
        }
    }

    private fun isMirrored(file: String, key: String): Boolean = when (file) {
        "cydevex_prefs" -> isCydevexPrefKey(key)
        DEFAULT_PREFS -> isDefaultPrefKey(key)
        else -> true
    }

    private fun deleteValue(file: String, key: String) {
        performBlocking(database(), false, true) { connection ->
            val statement = connection.prepare("DELETE FROM stat_values WHERE prefsName = ? AND prefKey = ?")
            try {
                statement.bindText(1, file)
                statement.bindText(2, key)
                statement.step()
            } finally {
                statement.close()
            }
        }
    }

    private fun valueRow(file: String, key: String, value: Any?): StatValueEntity? {
        val now = System.currentTimeMillis()
        val id = "$file/$key"
        return when (value) {
            null -> null
            is Boolean -> StatValueEntity(id, file, key, "boolean", if (value) 1L else 0L, null, null, now)
            is Int -> StatValueEntity(id, file, key, "int", value.toLong(), null, null, now)
            is Long -> StatValueEntity(id, file, key, "long", value, null, null, now)
            is Float -> StatValueEntity(id, file, key, "float", null, value.toDouble(), null, now)
            is Set<*> -> StatValueEntity(id, file, key, "string_set", null, null, JSONArray(value.map { it.toString() }).toString(), now)
            else -> StatValueEntity(id, file, key, "string", null, null, value.toString(), now)
        }
    }

    private fun prefsFor(context: Context, file: String): SharedPreferences =
        if (file == DEFAULT_PREFS) PreferenceManager.getDefaultSharedPreferences(context)
        else context.getSharedPreferences(file, Context.MODE_PRIVATE)

    private val watchedFiles = listOf("cydevex_prefs", DEFAULT_PREFS, "cydevex_activity_history_logs", "cydevex_ui_hints")

    private fun setListening(on: Boolean) {
        val context = appContext ?: return
        synchronized(listeners) {
            if (on == listening) return
            watchedFiles.forEachIndexed { i, file ->
                val prefs = prefsFor(context, file)
                if (on) prefs.registerOnSharedPreferenceChangeListener(listeners[i])
                else prefs.unregisterOnSharedPreferenceChangeListener(listeners[i])
            }
            listening = on
        }
    }

    /** Writes stat_values rows back into their preference files. */
    fun importBuckets(buckets: List<StatValueEntity>) {
        val context = appContext ?: return
        for ((file, rows) in buckets.groupBy { it.prefsName }) {
            val editor = prefsFor(context, file).edit()
            for (row in rows) {
                when (row.valueType) {
                    "boolean" -> editor.putBoolean(row.prefKey, (row.longValue ?: 0L) != 0L)
                    "int" -> editor.putInt(row.prefKey, (row.longValue ?: 0L).toInt())
                    "long" -> editor.putLong(row.prefKey, row.longValue ?: 0L)
                    "float" -> editor.putFloat(row.prefKey, (row.realValue ?: 0.0).toFloat())
                    "string_set" -> {
                        val array = JSONArray(row.textValue ?: "[]")
                        editor.putStringSet(row.prefKey, (0 until array.length()).map { array.getString(it) }.toSet())
                    }
                    else -> editor.putString(row.prefKey, row.textValue)
                }
            }
            editor.commit()
        }
    }

    /** Copies every mirrored key of the watched files into stat_values. */
    private fun mirrorAll(context: Context) {
        val rows = watchedFiles.flatMap { file ->
            prefsFor(context, file).all.mapNotNull { (key, value) ->
                if (isMirrored(file, key)) valueRow(file, key, value) else null
            }
        }
        if (rows.isNotEmpty()) dao().insertValues(rows)
    }

    /** First open: rows of an older archive go back into the preferences, then the mirror is filled. */
    private fun migrateIfNeeded() {
        val context = appContext ?: return
        runCatching {
            if (readMetadata(MIGRATION_KEY) != null) return
            val buckets = dao().readAllStats()
            if (buckets.isNotEmpty()) {
                importsInProgress.incrementAndGet()
                try {
                    importBuckets(buckets)
                } finally {
                    importsInProgress.decrementAndGet()
                }
            }
            mirrorAll(context)
            dao().upsertMetadata(StatMetadataEntity(MIGRATION_KEY, "1"))
        }
    }

    fun readMetadata(key: String): String? = performBlocking(database(), true, false) { connection ->
        val statement = connection.prepare("SELECT value FROM stat_metadata WHERE `key` = ?")
        try {
            statement.bindText(1, key)
            if (statement.step()) statement.getText(0) else null
        } finally {
            statement.close()
        }
    }

    // Restore from a backup: prepareSync, pendingOps up, pauseSync; the preferences are written;
    // finishSync replaces the archive and lowers pendingOps; pauseSync then turns the mirror back on.

    fun prepareSync(context: Context) {
        ensureInitialized(context)
        runSync { }
    }

    /** Turns the preference mirror off while a restore is pending, and on again afterwards. */
    fun pauseSync(context: Context) {
        if (appContext == null) appContext = context.applicationContext
        setListening(pendingOps.get() <= 0)
    }

    fun finishSync(context: Context, archive: Map<*, *>?, clearBefore: Boolean) {
        try {
            ensureInitialized(context)
            runSync {
                val decoded = archive?.let { decodeArchive(it) }
                val dao = dao()
                if (decoded != null) {
                    if (clearBefore) {
                        dao.replaceAll(decoded.values, decoded.sessions, decoded.events, decoded.metadata)
                    } else {
                        dao.insertValues(decoded.values)
                        dao.insertSessions(decoded.sessions)
                        dao.insertEvents(decoded.events)
                        decoded.metadata.forEach { dao.upsertMetadata(it) }
                    }
                    importsInProgress.incrementAndGet()
                    try {
                        importBuckets(decoded.values)
                    } finally {
                        importsInProgress.decrementAndGet()
                    }
                } else if (clearBefore) {
                    // The preferences were replaced whole: so is their mirror.
                    performBlocking(database(), false, true, AppViewHolder(28))
                }
                mirrorAll(context)
            }
        } finally {
            pendingOps.updateAndGet { (it - 1).coerceAtLeast(0) }
        }
    }

    /** The backup's room_archive: gzip-compressed JSON in base64 chunks, rows as arrays. */
    private fun decodeArchive(archive: Map<*, *>): Snapshot? {
        val chunks = (archive["chunks"] as? Collection<*>)?.joinToString("") { it.toString() } ?: return null
        val json = GZIPInputStream(ByteArrayInputStream(Base64.getDecoder().decode(chunks)))
            .bufferedReader(Charsets.UTF_8).use { it.readText() }
        val root = JSONObject(json)
        fun <T> rows(name: String, kind: Int): List<T> {
            val array = root.optJSONArray(name) ?: return emptyList()
            @Suppress("UNCHECKED_CAST")
            return (0 until array.length()).map { AppViewHolder(kind).invoke(array.getJSONArray(it)) as T }
        }
        val metadata = root.optJSONArray("m")?.let { array ->
            (0 until array.length()).map { array.getJSONArray(it).let { row -> StatMetadataEntity(row.getString(0), row.getString(1)) } }
        } ?: emptyList()
        return Snapshot(rows("v", 24), rows("s", 25), rows("e", 26), metadata)
    }

    fun pauseBackgroundSync(context: Context) = beginWipe(context)

    fun resumeBackgroundSync(context: Context) = endWipe(context)

    /** Closes the database and stops the mirror while the app's data is deleted. */
    fun beginWipe(context: Context) {
        if (appContext == null) appContext = context.applicationContext
        wiping = true
        setListening(false)
        runCatching { runSync { } }
        synchronized(this) {
            StatsDatabase.instance?.close()
            StatsDatabase.instance = null
        }
    }

    fun endWipe(context: Context) {
        wiping = false
        appContext = context.applicationContext
        prepare()
        setListening(true)
    }
}
