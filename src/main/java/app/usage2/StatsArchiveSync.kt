package app.usage2

import android.content.Context
import app.changelog.NamedThreadFactory
import app.cydevex.mode.UsageRecordStore
import app.statistics.ArchivedSession
import app.statistics.UsageRepository
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Archives the screen-unlock records that cydevex_prefs keeps (UsageRecordStore) into the
 * statistics database, day by day, where they outlive the preference records.
 */
object StatsArchiveSync {
    private val worker by lazy { Executors.newSingleThreadExecutor(NamedThreadFactory(4)) }
    private val scheduled = AtomicBoolean(false)

    /** Queues one archive run unless one is already waiting. */
    fun scheduleArchive(context: Context) {
        val appContext = context.applicationContext
        if (!scheduled.compareAndSet(false, true)) return
        worker.execute {
            scheduled.set(false)
            runCatching { archiveNow(appContext) }
        }
    }

    /** Copies each day's unlock records into Room, replacing what that day held there. */
    fun archiveNow(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val byDay = prefs.all.entries
            .filter { UsageRecordStore.isRecordKey(it.key) }
            .flatMap { UsageRecordStore.decode(it.value as? String) }
            .map { ArchivedSession("screen", it.key, it.value) }
            .groupBy { UsageRepository.dayOf(it.startMs) }
        if (byDay.isEmpty()) return
        UsageRepository.replaceUnlockSessions(context, byDay)
    }
}
