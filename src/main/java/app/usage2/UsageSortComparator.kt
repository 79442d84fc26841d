/*
 * A Comparator over Any whose kind selects both the element type it casts to and the sort key, so
 * one class serves many lists. Passing o2 before o1 to compareValuesBy gives descending order. For
 * example, kind 0 comparing times 100 and 200 returns a positive value, which places 200 first. A
 * kind whose cast does not match the list's elements throws ClassCastException on the first
 * comparison.
 */
package app.usage2

import app.statistics.AppSession
import java.util.Locale

internal class UsageSortComparator(
    private val kind: Int,
) : Comparator<Any> {
    override fun compare(
        o1: Any,
        o2: Any,
    ): Int =
        when (kind) {
            // Kinds 0, 2 and 4 sort HistoryEntry newest first; kinds 1 and 3 sort it oldest first.
            0 ->
                compareValuesBy(o2 as HistoryEntry, o1 as HistoryEntry) { it.timeMillis }
            1 ->
                compareValuesBy(o1 as HistoryEntry, o2 as HistoryEntry) { it.timeMillis }
            2 ->
                compareValuesBy(o2 as HistoryEntry, o1 as HistoryEntry) { it.timeMillis }
            3 ->
                compareValuesBy(o1 as HistoryEntry, o2 as HistoryEntry) { it.timeMillis }
            4 ->
                compareValuesBy(o2 as HistoryEntry, o1 as HistoryEntry) { it.timeMillis }
            // Kind 5 puts the LaunchAppSummary with the most launches first, and kind 6 the one
            // with the most total time.
            5 ->
                compareValuesBy(o2 as LaunchAppSummary, o1 as LaunchAppSummary) { it.launchCount }
            6 ->
                compareValuesBy(o2 as LaunchAppSummary, o1 as LaunchAppSummary) { it.totalMs }
            // Labels are lowercased with Locale.ROOT, so the order is A to Z regardless of case or
            // device locale.
            7 ->
                compareValues(
                    (o1 as LaunchAppSummary).label.lowercase(Locale.ROOT),
                    (o2 as LaunchAppSummary).label.lowercase(Locale.ROOT),
                )
            // Kinds 8 and 9 order AppUsage by total time, ascending and descending. Kinds 10 and
            // 11 order it by label, A to Z and Z to A.
            8 ->
                compareValuesBy(o1 as AppUsage, o2 as AppUsage) { it.totalMs }
            9 ->
                compareValuesBy(o2 as AppUsage, o1 as AppUsage) { it.totalMs }
            10 ->
                compareValues(
                    (o1 as AppUsage).label.lowercase(Locale.ROOT),
                    (o2 as AppUsage).label.lowercase(Locale.ROOT),
                )
            11 ->
                compareValues(
                    (o2 as AppUsage).label.lowercase(Locale.ROOT),
                    (o1 as AppUsage).label.lowercase(Locale.ROOT),
                )
            // Kinds 12, 17, 18 and 19 all order map entries by their Long value, largest first.
            12 ->
                compareValuesBy(o2 as Map.Entry<*, Long>, o1 as Map.Entry<*, Long>) { it.value }
            // For UnlockSession, kinds 13 and 14 sort ascending by start or by duration, and kinds
            // 15 and 16 sort descending.
            13 ->
                compareValuesBy(o1 as UnlockSession, o2 as UnlockSession) { it.startMs }
            14 ->
                compareValuesBy(o1 as UnlockSession, o2 as UnlockSession) { it.durationMs() }
            15 ->
                compareValuesBy(o2 as UnlockSession, o1 as UnlockSession) { it.startMs }
            16 ->
                compareValuesBy(o2 as UnlockSession, o1 as UnlockSession) { it.durationMs() }
            17 ->
                compareValuesBy(o2 as Map.Entry<*, Long>, o1 as Map.Entry<*, Long>) { it.value }
            18 ->
                compareValuesBy(o2 as Map.Entry<*, Long>, o1 as Map.Entry<*, Long>) { it.value }
            19 ->
                compareValuesBy(o2 as Map.Entry<*, Long>, o1 as Map.Entry<*, Long>) { it.value }
            // Kinds 20 and 21, and every kind not listed, sort AppSession by startMs ascending.
            // Kind 22 does the same for UsageTimelineSession.
            20 ->
                compareValuesBy(o1 as AppSession, o2 as AppSession) { it.startMs }
            21 ->
                compareValuesBy(o1 as AppSession, o2 as AppSession) { it.startMs }
            22 ->
                compareValuesBy(o1 as UsageTimelineSession, o2 as UsageTimelineSession) { it.startMs }
            else ->
                compareValuesBy(o1 as AppSession, o2 as AppSession) { it.startMs }
        }
}
