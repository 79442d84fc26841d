package app.usage2

import at.solmerel.cydevex.lite.R

// The choices of the usage screens. Their order counts: the loaders dispatch on the ordinals.

/** Most used apps: today, the last 7 / 30 / 365 days, or a picked range (ordinal 4). */
enum class RangePreset(val labelRes: Int) {
    TODAY(R.string.range_today),
    LAST_7_DAYS(R.string.range_7_days),
    LAST_30_DAYS(R.string.range_30_days),
    LAST_365_DAYS(R.string.range_365_days),
    CUSTOM(R.string.date_custom_range_hint),
}

/** App launches: the same ranges. */
enum class DatePeriod(val labelRes: Int) {
    TODAY(R.string.range_today),
    LAST_7_DAYS(R.string.range_7_days),
    LAST_30_DAYS(R.string.range_30_days),
    LAST_365_DAYS(R.string.range_365_days),
    CUSTOM_RANGE(R.string.date_custom_range_hint);

    companion object {
        /** The picked-range choice under the name the range buttons use. */
        @JvmField
        val CUSTOM = CUSTOM_RANGE
    }
}

/** Screen unlocks: calendar ranges by the key of CydevexHelpers.getTimeRange, or a picked range. */
enum class RangeMode(val key: String, val labelRes: Int) {
    TODAY("today", R.string.range_today),
    WEEK("week", R.string.range_week),
    MONTH("month", R.string.range_month),
    YEAR("year", R.string.range_year),
    CUSTOM("custom", R.string.date_custom_range_hint),
}

/** Per-app detail: the period of the counts. */
enum class UsagePeriod { TODAY, WEEK, MONTH, YEAR }

/** The detail's charts go by the same period. */
typealias ChartPeriod = UsagePeriod

/** Scaling of a chart's values. */
enum class RangeType { TODAY, YEAR }

/** Launches and unlocks of all apps, or of the current profile's apps. */
enum class ProfileScope { ALL, CURRENT_PROFILE }

enum class UnlockProfileScope { ALL, CURRENT_PROFILE }

/** Sort of the launches filter dialog. */
enum class SortField { LAUNCHES, TIME, NAME }

/** Screen unlocks: newest, oldest, longest, shortest first. */
enum class UnlockSortField { NEWEST, OLDEST, LONGEST, SHORTEST }

/** App usage list: the range, all apps or the current profile's, the sort. */
enum class TimeRange(val labelRes: Int) {
    TODAY(R.string.range_today),
    WEEK(R.string.range_7_days),
    MONTH(R.string.range_30_days),
    YEAR(R.string.range_365_days),
}

enum class AppScope { ALL_APPS, PROFILE_APPS }

enum class SortKey { USED_TIME, NAME }

enum class SortDirection { DESC, ASC }

/** Active time goes by the launches' ranges; the launches' picker sets them as LaunchPeriod. */
typealias ActiveTimePeriod = DatePeriod
typealias LaunchPeriod = DatePeriod

/** Activity history: today or picked days. */
enum class HistoryRange { TODAY, CUSTOM }
typealias HistoryPeriod = HistoryRange

enum class HistoryFilter(val labelRes: Int) {
    ALL(R.string.history_filter_all),
    BLOCKS(R.string.history_filter_blocks),
    PROTECTION(R.string.history_filter_protection),
    NFC(R.string.history_filter_nfc),
}

enum class SortOrder { NEWEST, OLDEST }

/** The history's filter dialog sets the same two choices under these names. */
typealias UsageFilter = HistoryFilter
typealias UsageSort = SortOrder

/** Ignored usage apps: the two lists the screen edits. */
enum class IgnoredAppsSection { USAGE_INSIGHTS, CYDEVEX_FILTERS }

enum class UsageTimelineSource { APP }

/** Where a history entry comes from, and what it records. */
enum class EntrySource { APP_LOG }

enum class EntryAction { BLOCK, PROTECTION, NFC, OTHER }
