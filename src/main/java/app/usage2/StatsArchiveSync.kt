package app.usage2

import android.content.Context
import app.changelog.NamedThreadFactory
import app.statistics.ArchivedSession
import app.statistics.UsageRepository
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Archives the screen-unlock records that cydevex_prefs keeps per day
 * (screen_unlock_sessions_<yyyyMMdd>, entries "start:end") into the statistics database, where
 * they outlive the preference records.
 */
object StatsArchiveSync {
    private val worker by lazy { Executors.newSingleThreadExecutor(NamedThreadFactory(4)) }
    private val scheduled = AtomicBoolean(false)
    private val entry = Regex("(\\d+):(\\d+)")

    /** Queues one archive run unless one is already waiting. */
    fun scheduleArchive(context: Context) {
        val appContext = context.applicationContext
        if (!scheduled.compareAndSet(false, true)) return
        worker.execute {
            scheduled.set(false)
            runCatching { archiveNow(appContext) }
        }
    }

    /** Copies every day's unlock records into Room, replacing what that day held there. */
    fun archiveNow(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val byDay = prefs.all.entries
            .filter { it.key.startsWith("screen_unlock_sessions_") }
            .mapNotNull { (key, value) ->
                val day = key.removePrefix("screen_unlock_sessions_").toIntOrNull() ?: return@mapNotNull null
                val text = if (value is Collection<*>) value.joinToString(",") else value?.toString().orEmpty()
                day to entry.findAll(text).map {
                    ArchivedSession("screen", it.groupValues[1].toLong(), it.groupValues[2].toLong())
                }.toList()
            }.toMap()
        if (byDay.isEmpty()) return
        UsageRepository.replaceUnlockSessions(context, byDay)
    }
}
