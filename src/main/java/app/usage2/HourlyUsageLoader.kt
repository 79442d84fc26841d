/*
 * Builds 24 hourly usage buckets for one package from the system usage event log, which is read
 * from the start of yesterday up to now. Foreground, background, pause, screen-off and keyguard
 * events open and close sessions. The session package and start time are kept in Ref boxes shared
 * with the slicing helper. Any tracked total in the usage prefs beyond what the events explain is
 * added to the current hour. The buckets are then converted to chart data.
 */
package app.usage2

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import app.cydevex.mode.UsagePrefs
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import kotlin.jvm.internal.Ref
import java.util.Calendar
import java.util.concurrent.TimeUnit

class HourlyUsageLoader(
    private val activity: AppUsageDetailActivity,
    private val packageName: String
) {
    fun load(): List<Long> {
        val now = System.currentTimeMillis()
        val context = activity

        // A blank package still yields a full 24-hour chart of zeros.
        if (packageName.isBlank()) {
            val empty = (0 until 24).map { 0L }
            return RangeUtils.toChartData(context, empty, RangeType.TODAY)
        }

        val end = minOf(now, System.currentTimeMillis())
        val dayStartMs = UsageStatsHelper.startOfDay(end)
        // Reading from yesterday means a package already in the foreground at midnight is known
        // before today's events arrive.
        val prevDayStartMs = Calendar.getInstance()
            .apply {
                timeInMillis = UsageStatsHelper.startOfDay(dayStartMs)
                add(Calendar.DAY_OF_YEAR, -1)
            }
            .timeInMillis

        val bucketsMs = LongArray(24)
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val events =
            runCatching { usm.queryEvents(prevDayStartMs, end) }.getOrNull()

        if (events != null) {
            // A single Event instance is reused for every getNextEvent call.
            val event = UsageEvents.Event()
            // The Ref boxes are passed to the helper and also updated here, so both work on the
            // same session state.
            val currentPkg = Ref.ObjectRef<String?>()
            val currentStart = Ref.LongRef()
            currentStart.element = prevDayStartMs

            while (events.hasNextEvent()) {
                events.getNextEvent(event)
                // Timestamps are clamped into the query window before they are used.
                val ts = RangeUtils.clampLong(event.timeStamp, prevDayStartMs, end)

                when (event.eventType) {
                    UsageEvents.Event.MOVE_TO_FOREGROUND -> {
                        // Events with no package are skipped.
                        val nextPkg = event.packageName ?: continue

                        // A repeated foreground event for the same package neither closes nor
                        // restarts the session.
                        if (currentPkg.element != nextPkg) {
                            UsageStatsHelper.accumulateUsageSlicesFromEvents(
                                sessionPackage = currentPkg,
                                targetPackage = packageName,
                                hourlySlices = bucketsMs,
                                dayStart = dayStartMs,
                                sessionStart = currentStart,
                                windowEnd = end,
                                currentTs = ts
                            )
                            currentPkg.element = nextPkg
                            currentStart.element = ts
                        }
                    }

                    UsageEvents.Event.MOVE_TO_BACKGROUND,
                    UsageEvents.Event.ACTIVITY_PAUSED -> {
                        // Background and pause events close a session only when they belong to the
                        // package currently tracked.
                        if (event.packageName == currentPkg.element) {
                            UsageStatsHelper.accumulateUsageSlicesFromEvents(
                                sessionPackage = currentPkg,
                                targetPackage = packageName,
                                hourlySlices = bucketsMs,
                                dayStart = dayStartMs,
                                sessionStart = currentStart,
                                windowEnd = end,
                                currentTs = ts
                            )
                        }
                    }

                    UsageEvents.Event.SCREEN_NON_INTERACTIVE,
                    UsageEvents.Event.KEYGUARD_SHOWN -> {
                        // Screen-off and keyguard events close the open session whatever its
                        // package.
                        UsageStatsHelper.accumulateUsageSlicesFromEvents(
                            sessionPackage = currentPkg,
                            targetPackage = packageName,
                            hourlySlices = bucketsMs,
                            dayStart = dayStartMs,
                            sessionStart = currentStart,
                            windowEnd = end,
                            currentTs = ts
                        )
                    }
                }
            }

            // A session still open when the log ends is counted up to the window end.
            if (currentPkg.element != null) {
                UsageStatsHelper.accumulateUsageSlicesFromEvents(
                    sessionPackage = currentPkg,
                    targetPackage = packageName,
                    hourlySlices = bucketsMs,
                    dayStart = dayStartMs,
                    sessionStart = currentStart,
                    windowEnd = end,
                    currentTs = end
                )
            }
        }

        val trackedMs =
            UsagePrefs.totalUsageMs(context, packageName).coerceAtLeast(0L)
        val displayedTodayMs = bucketsMs.sum().coerceAtLeast(0L)

        // Tracked time missing from the event log is attributed to the current hour.
        if (trackedMs > displayedTodayMs) {
            // The hour index is whole hours since today's start, so 14:30 gives 14. The clamp
            // keeps it between 0 and 23.
            val currentHour = RangeUtils.clampInt(
                ((end - dayStartMs) / TimeUnit.HOURS.toMillis(1)).toInt(),
                0,
                23
            )

            // With 90 min tracked and 60 min in the buckets, 30 min is added to the current hour.
            bucketsMs[currentHour] += trackedMs - displayedTodayMs
        }

        // Buckets are floored at zero before chart conversion.
        return RangeUtils.toChartData(
            context,
            bucketsMs.map { it.coerceAtLeast(0L) },
            RangeType.TODAY
        )
    }
}
