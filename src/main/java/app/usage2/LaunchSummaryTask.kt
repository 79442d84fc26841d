/*
 * Runs one of three jobs, chosen by the mode that each constructor fixes: loading app launch
 * summaries in the background, drawing them into the launches screen, or loading screen unlock
 * sessions. The untyped context and selection fields change meaning by mode. When loading, they
 * hold a Context and a set of package names. When drawing, they hold the profile-filtered list and
 * the final filtered, sorted list. The launch loader posts a new drawing instance through
 * runOnUiThread, and the unlock loader hands its sorted sessions to UsageTask the same way.
 */
package app.usage2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import base.BaseActivity
import app.cydevex.util.CydevexHelpers as DurationFormat
import app.cydevex.helpers.CydevexHelpers as InsightsFilter
import app.list.ActionClickListener2
import app.cydevex.support.CydevexHelpers as UsageSessionQueries
import app.statistics.ArchivedSession
import app.statistics.UsageRepository
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.UsageRecord
import app.cydevex.mode.UsageRecordStore
import theming.ThemeColors
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.AppLaunchesActivity
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlocksActivity
import java.util.Calendar

/**
 * Mode 0 and 1 each have their own branch in run, and any other mode value falls into the unlock
 * branch; every later cast assumes the constructor that matches the mode.
 */
class LaunchSummaryTask private constructor(
    private val mode: Int,
    private val host: BaseActivity,
    private val range: Enum<*>,
    private val profile: Enum<*>,
    private val refresh: Boolean,
    private val context: Any,
    private val selection: Any
) : Runnable {

    // Renders loaded launch summaries on the UI thread
    constructor(
        host: AppLaunchesActivity,
        range: DatePeriod,
        profile: ProfileScope,
        list: ArrayList<*>,
        refresh: Boolean,
        selection: List<*>
    ) : this(1, host, range, profile, refresh, list, selection)

    // Loads launch summaries in the background
    constructor(
        host: AppLaunchesActivity,
        range: DatePeriod,
        refresh: Boolean,
        context: Context,
        profile: ProfileScope,
        selection: Set<*>
    ) : this(0, host, range, profile, refresh, context, selection)

    // Loads screen unlock sessions in the background
    constructor(
        host: ScreenUnlocksActivity,
        range: RangeMode,
        refresh: Boolean,
        profile: UnlockProfileScope,
        selection: Set<*>,
        context: Context
    ) : this(2, host, range, profile, refresh, context, selection)

    override fun run() {
        when (mode) {
            // Background loading of app launches
            0 -> {
                val activity = host as AppLaunchesActivity
                val period = this.range as DatePeriod
                // The resolved pair bounds the launch-count query, and for a custom period it also
                // bounds the usage query.
                val range = activity.resolveRange(period)
                val context = context as Context

                if (refresh) {
                    // A failed archive is swallowed, so the load goes on with whatever was already
                    // stored.
                    runCatching { StatsArchiveSync.archiveNow(context) }
                }
                // Destructured below as package name to launch count, so only packages with
                // counted launches in the range produce summaries.
                val launches = CydevexPrefs.launchCountsBetween(context, range.first, range.second)

                // Preset periods go through the day-count helpers; only the custom period passes
                // the resolved bounds.
                val usage = when (period) {
                    DatePeriod.TODAY -> UsageStatsHelper.getTodayUsageSummary(context, Int.MAX_VALUE)
                    DatePeriod.LAST_7_DAYS -> UsageStatsHelper.lastDaysSummary(context, 7, Int.MAX_VALUE)
                    DatePeriod.LAST_30_DAYS -> UsageStatsHelper.lastDaysSummary(context, 30, Int.MAX_VALUE)
                    DatePeriod.LAST_365_DAYS -> UsageStatsHelper.lastDaysSummary(context, 365, Int.MAX_VALUE)
                    DatePeriod.CUSTOM_RANGE -> UsageStatsHelper.queryUsageSummary(context, range.first, range.second, Int.MAX_VALUE, null)
                }
                // If a package appears twice in the usage list, associate keeps the last entry's
                // time.
                val usageMap = usage.apps.associate { it.packageName to it.totalMs }

                // Ignored packages are dropped before any label lookup, and apps with no usage
                // entry get 0 ms.
                val summaries = launches
                    .filterKeys {
                        !InsightsFilter.isIgnoredForInsights(context, it)
                    }
                    .mapTo(ArrayList()) { (pkg, count) ->
                        val label = runCatching {
                            // The lookup throws for a package that is no longer installed; the
                            // summary then shows the package name as its label.
                            val info = activity.packageManager.getApplicationInfo(pkg, 0)
                            activity.packageManager.getApplicationLabel(info).toString()
                        }.getOrDefault(pkg)
                        LaunchAppSummary(
                            packageName = pkg,
                            label = label,
                            launchCount = count,
                            totalMs = usageMap[pkg] ?: 0L
                        )
                    }

                val profileScope = this.profile as ProfileScope
                // Only the current-profile scope narrows the list, keeping packages found in the
                // selection set; every other scope keeps all summaries.
                val profileFiltered =
                    if (profileScope == ProfileScope.CURRENT_PROFILE)
                        summaries.filterTo(ArrayList()) { item -> (selection as Set<*>).contains(item.packageName) }
                    else summaries

                // While pendingLoad is set, apps launched only once are hidden; for example,
                // counts of 1 and 4 leave just the app with 4.
                val result = profileFiltered
                    .let { list ->
                        if (activity.pendingLoad) list.filter { it.launchCount > 1 } else list
                    }
                    .let { list ->
                        // System apps show only when the filter dialog asks for them.
                        if (activity.showSystemApps) list
                        else list.filter { !UsageStatsHelper.isSystemApp(context, it.packageName) }
                    }
                    .let { list ->
                        // The filter dialog's sort: most launches first, most time first, or by
                        // name.
                        when (activity.sortField) {
                            // Each branch returns a new sorted list, so profileFiltered keeps its
                            // original order for the drawing step.
                            SortField.LAUNCHES -> list.sortedWith(UsageSortComparator(5))
                            SortField.TIME -> list.sortedWith(UsageSortComparator(6))
                            SortField.NAME -> list.sortedWith(UsageSortComparator(7))
                        }
                    }

                // profileFiltered goes in as the list, which drives the empty check and the total.
                // The filtered, sorted result goes in as the selection, which becomes the cards.
                activity.runOnUiThread(
                    LaunchSummaryTask(
                        activity, period, profileScope,
                        profileFiltered, this.refresh, result
                    )
                )
            }

            // UI rendering of app launches
            1 -> {
                val activity = host as AppLaunchesActivity
                // The task may run after the screen has closed, so it stops before touching any
                // views.
                if (activity.isFinishing || activity.isDestroyed) return
                // Identity checks against the activity's current filters drop stale results when
                // the range or profile changed while the load was running.
                if (range !== activity.timeRange) return
                if (profile !== activity.profileFilter) return

                @Suppress("UNCHECKED_CAST")
                val result = context as List<LaunchAppSummary>

                // An empty profile list on a non-refresh load shows the no-data card. On a refresh
                // it falls through, and the empty selection then shows the no-apps card instead.
                if (result.isEmpty() && !refresh) {
                    activity.content.removeAllViews()
                    activity.buildRangeButtons()
                    activity.content.addView(
                        activity.createInfoCard(activity.getString(R.string.no_data_for_this_period)).apply {
                            setOnClickListener(
                                AppLaunchesClickListener(activity, 2)
                            )
                        }
                    )
                    return
                }

                // The total counts every profile-filtered app, including apps hidden by the
                // launch-count or system filters. Launches of 1 and 5 under pendingLoad give a
                // total of 6 but only one card, showing 5.
                val totalLaunches = result.sumOf { it.launchCount }

                // Clearing and rebuilding the range buttons comes before both the no-apps branch
                // and the full layout, so neither stacks on old views.
                activity.content.removeAllViews()
                activity.buildRangeButtons()

                @Suppress("UNCHECKED_CAST")
                val sel = selection as List<LaunchAppSummary>
                // This happens when the launch-count or system-app filters hide every app in a
                // non-empty profile list.
                if (sel.isEmpty()) {
                    activity.content.addView(
                        activity.createInfoCard(activity.getString(R.string.no_apps_in_profile))
                    )
                    return
                }

                // Summary card
                val sessionsText = activity.getString(R.string.app_launches)
                // The plural form is picked by the same total that fills the placeholder.
                val launchCountText = activity.resources.getQuantityString(
                    R.plurals.number_of_launches_count,
                    totalLaunches,
                    totalLaunches
                )

                activity.content.addView(
                    activity.createCard().apply {
                        addView(LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding(
                                activity.dpToPx(16),
                                activity.dpToPx(14),
                                activity.dpToPx(16),
                                activity.dpToPx(14)
                            )

                            addView(TextView(activity).apply {
                                this.text = sessionsText
                                setTypeface(typeface, Typeface.BOLD)
                                textSize = 16f
                            })

                            addView(TextView(activity).apply {
                                this.text = launchCountText
                                textSize = 26f
                                setTypeface(typeface, Typeface.BOLD)
                                setTextColor(ThemeColors.accentColor(activity))
                            })
                        })
                    }
                )

                // Apps header
                activity.content.addView(
                    TextView(activity).apply {
                        this.text = activity.getString(R.string.apps)
                        textSize = 16f
                        setTypeface(typeface, Typeface.BOLD)
                        setPadding(0, activity.dpToPx(18), 0, activity.dpToPx(4))
                    }
                )

                // Per-app cards
                sel.forEach { usage ->
                    activity.content.addView(
                        activity.createCard().apply {

                            addView(LinearLayout(activity).apply {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.CENTER_VERTICAL
                                setPadding(
                                    activity.dpToPx(16),
                                    activity.dpToPx(14),
                                    activity.dpToPx(16),
                                    activity.dpToPx(14)
                                )
                                // Icon
                                addView(ImageView(activity).apply {
                                    // If the icon lookup throws, the placeholder drawable is used
                                    // instead.
                                    setImageDrawable(
                                        runCatching {
                                            activity.packageManager.getApplicationIcon(usage.packageName)
                                        }.getOrNull() ?: activity.getDrawable(R.drawable.ic_app_placeholder)
                                    )
                                    layoutParams =
                                        LinearLayout.LayoutParams(
                                            activity.dpToPx(40),
                                            activity.dpToPx(40)
                                        )
                                })

                                // Text block
                                addView(LinearLayout(activity).apply {
                                    orientation = LinearLayout.VERTICAL
                                    // Zero width with weight 1 lets the text block take all space
                                    // left between the icon and the arrow.
                                    layoutParams = LinearLayout.LayoutParams(
                                        0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        1f
                                    ).apply {
                                        marginStart =
                                            activity.dpToPx(14)
                                    }

                                    addView(TextView(activity).apply {
                                        this.text = usage.label
                                        textSize = 16f
                                        setTypeface(typeface, Typeface.BOLD)
                                    })

                                    addView(TextView(activity).apply {
                                        val launches =
                                            resources.getQuantityString(
                                                R.plurals.number_of_launches_count,
                                                usage.launchCount,
                                                usage.launchCount
                                            )

                                        val time =
                                            DurationFormat.formatHoursMinutesSeconds(usage.totalMs)

                                        // The localized launches phrase and the formatted duration
                                        // fill the two placeholders of one sentence.
                                        text = activity.getString(
                                            R.string.opened_for_time,
                                            launches,
                                            time
                                        )
                                        alpha = 0.75f
                                        textSize = 13f
                                    })
                                })

                                // Arrow
                                addView(ImageView(activity).apply {
                                    setImageResource(R.drawable.ic_arrow_right)
                                    imageTintList = ColorStateList.valueOf(
                                        activity.getColor(android.R.color.darker_gray)
                                    )
                                    layoutParams =
                                        LinearLayout.LayoutParams(
                                            activity.dpToPx(18),
                                            activity.dpToPx(18)
                                        )
                                })
                            })

                            // Each card's listener gets the summary it was built from.
                            setOnClickListener(
                                ActionClickListener2(
                                    15,
                                    activity,
                                    usage
                                )
                            )
                        })
                }
            }

            // Background loading of screen unlocks
            else -> {
                val activity = host as ScreenUnlocksActivity
                val range = this.range as RangeMode

                // Preset modes are resolved from their key; only the custom mode reads the
                // activity's chosen bounds.
                val (rangeStart, rangeEnd) = if (range != RangeMode.CUSTOM) {
                    UsageSessionQueries.getTimeRange(range.key)
                } else {
                    // Custom range defaults to today's midnight until now
                    val start = activity.customStartMillis
                        ?: CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0).apply { set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

                    // With no chosen end, the range runs up to the current moment.
                    val end = activity.customEndMillis
                        ?: System.currentTimeMillis()

                    Pair(start, end)
                }

                val currentStart = rangeStart
                val currentEnd = rangeEnd
                val context = context as Context

                if (refresh) {
                    // As in the launch loader, an archive failure is swallowed so loading can
                    // continue.
                    runCatching {
                        StatsArchiveSync.archiveNow(context)
                    }
                }

                val profileScope = this.profile as UnlockProfileScope

                // Live app sessions are only needed for the profile overlap filter further down.
                // They are fetched only on a refresh in the current-profile scope with a non-empty
                // selection, and otherwise stay empty.
                val filteredUsage =
                    if (refresh &&
                        profileScope == UnlockProfileScope.CURRENT_PROFILE &&
                        (selection as Set<*>).isNotEmpty()
                    ) {
                        UsageSessionQueries.collectUsageSessions(context, currentStart, currentEnd)
                            .filter {
                                (selection as Set<*>).contains(it.packageName)
                            }
                    } else {
                        emptyList()
                    }

                // Stored records (preferences + archive) within the range
                val storedRecords: List<UsageRecord> = if (currentEnd <= currentStart) {
                    // An empty or inverted range yields no stored records and skips both the
                    // preferences and the archive.
                    emptyList()
                } else {
                    val recordPrefs = context.applicationContext
                        .getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

                    // Saved records are kept only if they overlap the range strictly, and are then
                    // clipped to it. A 9:00–10:00 record in a 9:30–12:00 range becomes 9:30–10:00,
                    // and one that ends exactly at 9:30 is dropped.
                    val saved = recordPrefs.all.keys.asSequence()
                        .filter { UsageRecordStore.isRecordKey(it) }
                        .sorted()
                        .map { UsageRecordStore.readRecord(recordPrefs, it) }
                        .filter { it.end > currentStart && it.start < currentEnd }
                        .map { UsageRecord(maxOf(it.start, currentStart), minOf(it.end, currentEnd)) }
                        .toList()

                    @Suppress("UNCHECKED_CAST")
                    val archive = if (currentEnd <= currentStart) {
                        emptyList<ArchivedSession>()
                    } else {
                        // The repository is initialized before its synchronous session query runs.
                        UsageRepository.ensureInitialized(context)
                        UsageRepository.runSync {
                            UsageRepository.querySessions(currentStart, currentEnd)
                        } as List<ArchivedSession>
                    }
                    // Archived sessions are converted as returned, without the clipping applied to
                    // saved records.
                    val archived = archive.map { UsageRecord(it.startMs, it.endMs) }

                    // Keep the longest record per start time
                    (saved + archived)
                        .groupBy { it.start }
                        .values
                        .map { group -> group.maxBy { it.end } }
                        .sortedBy { it.start }
                }

                // Stored records are converted here so they can be merged with live sessions,
                // which arrive only on a refresh.
                val storedUnlocks = storedRecords.map { UnlockSession(it.start, it.end) }

                val liveUnlocks =
                    if (refresh) UsageSessionQueries.getForegroundSessions(context, currentStart, currentEnd)
                    else emptyList()

                if (liveUnlocks.isNotEmpty()) {
                    // Newly read live sessions are written through UsageRecordStore before
                    // merging.
                    UsageRecordStore.save(
                        context,
                        liveUnlocks.map { UsageRecord(it.startMs, it.endMs) }
                    )
                }

                // Sessions that share a start time collapse to the one that ends latest; for
                // example, starts of 1000 with ends 5000 and 8000 keep 8000. Groups are never
                // empty, so the first-element fallback is not reached.
                var unlocks = (storedUnlocks + liveUnlocks)
                    .groupBy { it.startMs }
                    .map { (_, v) -> v.maxByOrNull { it.endMs } ?: v.first() }

                // Keep only unlocks overlapping usage of apps in the current profile
                if (profileScope == UnlockProfileScope.CURRENT_PROFILE && refresh) {
                    // An unlock survives only if some profile app session strictly overlaps it.
                    // With an empty selection, filteredUsage is empty, so every unlock is removed.
                    unlocks = unlocks.filter { unlock ->
                        filteredUsage.any { it.endMs > unlock.startMs && it.startMs < unlock.endMs }
                    }
                }

                val visible = unlocks.filter {
                    // While pendingLoad is set, unlocks shorter than 30 seconds are hidden; 29,999
                    // ms is dropped and 30,000 ms is kept.
                    !activity.pendingLoad || it.durationMs() >= 30_000L
                }

                // Ordinals 0 to 3 give newest first, oldest first, longest first and shortest
                // first, in that order; any other ordinal throws.
                val sorted = when (activity.sortOrder.ordinal) {
                    0 -> visible.sortedByDescending { it.startMs }
                    1 -> visible.sortedBy { it.startMs }
                    2 -> visible.sortedByDescending { it.durationMs() }
                    3 -> visible.sortedBy { it.durationMs() }
                    else -> throw NoWhenBranchMatchedException()
                }

                // The sorted sessions, together with the range and profile they were loaded for,
                // go to UsageTask on the UI thread.
                activity.runOnUiThread(
                    UsageTask(
                        activity,
                        range,
                        profileScope,
                        sorted,
                        refresh
                    )
                )
            }
        }
    }
}
