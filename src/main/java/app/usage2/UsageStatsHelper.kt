/*
 * Turns the platform's app usage records into per-app launch counts, foreground durations, hourly
 * splits and ranked usage summaries, and shows the dialogs for editing per-app limits.
 * queryUsageSummary takes one of two paths. For a single calendar day it merges several sources
 * with mergeMax: aggregated stats, daily buckets, sessions replayed by collectEventUsage, and the
 * app's own tracked usage. For longer ranges it sums daily buckets. Both paths then drop launchers
 * and uninstalled packages before ranking. Session replay keeps one open session in shared mutable
 * holders that closeSession adds up and clears. The limit flow runs openLimitDialog, an optional
 * risk warning, and then showLimitDialog, which hands saving to a show listener.
 */
package app.usage2

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.os.Process
import android.text.InputType
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.changelog.BlockedAppChecker
import app.changelog.RiskInfo
import app.profiles.util.CydevexUtils
import apps.getUsageLimitMinutes
import app.cydevex.helpers.CydevexHelpers as AppFilter
import app.cydevex.util.CydevexHelpers as SwitchlyHelpers
import sessions.getSessionLimit
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.UsagePrefs
import app.cydevex.support.CydevexHelpers
import app.statistics.PackageValidator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * Holds no state of its own, so every call reads fresh data from the system services and the
 * results can differ between calls.
 */
object UsageStatsHelper {

    /**
     * Collects every package with an activity that answers the HOME intent, so all installed
     * launchers are found and not only the default one. Any failure yields an empty set, and
     * callers then rely only on the name checks in isLauncherPackage.
     */
    fun buildHomePackageSet(context: Context): Set<String> {
        val pm = context.packageManager
        val homeIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        @Suppress("TooGenericExceptionCaught")
        try {
            // From API 33 the query takes a ResolveInfoFlags object; older releases use the
            // deprecated int overload, and both pass no extra flags.
            val resolveInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.queryIntentActivities(homeIntent, PackageManager.ResolveInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                pm.queryIntentActivities(homeIntent, 0)
            }
            // Entries without activityInfo are skipped, and duplicate packages collapse in the
            // set.
            return resolveInfos.mapNotNull { it.activityInfo?.packageName }.toSet()
        } catch (e: Throwable) {
            return emptySet()
        }
    }

    /**
     * Counts a launch each time a package comes to the front and differs from the last one
     * counted. Going to a launcher or an ignored package, turning the screen off or showing the
     * keyguard clears that memory. For example, resumes A, B, A give A=2 and B=1; A then A again
     * give A=1; A, screen off, A give A=2.
     */
    fun countLaunchesFromEvents(
        context: Context,
        startTime: Long,
        endTime: Long,
    ): Map<String, Int> {
        // The end is capped at now, and an empty or inverted window returns an empty map before
        // any query.
        var requestedEndTime = endTime
        val now = System.currentTimeMillis()
        if (requestedEndTime > now) requestedEndTime = now
        if (requestedEndTime <= startTime) return emptyMap()

        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val usageEvents = try {
            // Any throwable from the event query gives an empty map instead of propagating.
            usm.queryEvents(startTime, requestedEndTime)
        } catch (e: Throwable) {
            return emptyMap()
        }

        val homePackages = buildHomePackageSet(context)
        val defaultHomePackage = BlockedAppChecker.getDefaultHomePackage(context)
        val counts = mutableMapOf<String, Int>()
        // One Event object is refilled in place by getNextEvent, so its fields must be read before
        // the next call.
        val event = UsageEvents.Event()
        var lastLaunchedPackage: String? = null

        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            val eventType = event.eventType
            val isResumed = eventType == UsageEvents.Event.ACTIVITY_RESUMED ||
                eventType == UsageEvents.Event.MOVE_TO_FOREGROUND
            if (!isResumed) {
                // Screen off or keyguard shown ends the current launch streak
                if (eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE ||
                    eventType == UsageEvents.Event.KEYGUARD_SHOWN
                ) {
                    lastLaunchedPackage = null
                }
                continue
            }

            // Events without a package name are skipped without touching the streak.
            val launchTargetPackage = event.packageName ?: continue
            val isHomePackage = homePackages.contains(launchTargetPackage)
            val launcherName = launchTargetPackage.lowercase(Locale.US)
            // Lowercasing with a fixed locale keeps the substring checks independent of the device
            // language.
            val isLauncher = isHomePackage ||
                launcherName.contains("launcher") ||
                launcherName.contains("quickstep")

            val normalizedLaunchPackage = launchTargetPackage.trim().lowercase(Locale.US)
            // The ignored-set lookup uses the trimmed, lowercased name, while isIgnored below
            // receives the raw name.
            if (PackageValidator.ignoredPackages.contains(normalizedLaunchPackage) || isLauncher) {
                // Going home lets the next launch of the same app count again
                lastLaunchedPackage = null
                continue
            }

            // The checks from here on skip the event without clearing the streak. Resumes A,
            // system UI, A therefore count A only once, while A, launcher, A count it twice.
            if (launchTargetPackage == "com.android.systemui") continue
            if (launchTargetPackage == defaultHomePackage) continue
            if (PackageValidator.isIgnored(launchTargetPackage)) continue
            // isLauncherPackage also rejects this app's own package and "android", so those are
            // never counted.
            if (isLauncherPackage(context, launchTargetPackage, homePackages)) continue
            // A package lookup runs for each surviving event, and apps no longer installed are
            // left out.
            if (!isInstalled(context, launchTargetPackage)) continue
            // Consecutive resumes of the same package, such as moving between two of its
            // activities, count as one launch.
            if (launchTargetPackage == lastLaunchedPackage) continue

            counts[launchTargetPackage] = (counts[launchTargetPackage] ?: 0) + 1
            lastLaunchedPackage = launchTargetPackage
        }
        return counts
    }

    /**
     * Reports foreground time per app from daily buckets, without launchers or uninstalled apps.
     * Each value is capped at the window length, because a daily bucket can cover more time than
     * the window. For a window from 10:00 to 10:30, a bucket total of 3 hours becomes 30 minutes.
     */
    fun getForegroundDurations(
        context: Context,
        startTime: Long,
        endTime: Long,
    ): Map<String, Long> {
        // effectiveEnd becomes the smaller of endTime and now.
        var effectiveEnd = System.currentTimeMillis()
        if (endTime <= effectiveEnd) effectiveEnd = endTime
        if (effectiveEnd <= startTime) return emptyMap()
        val maxDuration = (effectiveEnd - startTime).coerceAtLeast(0L)

        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val foregroundTimes = collectForegroundTimes(usm, startTime, effectiveEnd, null)
        val homePackages = buildHomePackageSet(context)
        // Insertion order follows the HashMap iteration, so the result is not sorted by time.
        val result = LinkedHashMap<String, Long>()
        for ((pkg, total) in foregroundTimes) {
            if (!isLauncherPackage(context, pkg, homePackages) && isInstalled(context, pkg)) {
                val clamped = total.coerceIn(0L, maxDuration)
                if (clamped > 0L) {
                    result[pkg] = clamped
                }
            }
        }
        return result
    }

    /**
     * Builds a summary of the apps with the most foreground time in the window. totalTimeMs sums
     * every remaining app, and at most limit apps are listed with their label, icon and share. A
     * non-null packageFilter limits every source to that one package.
     */
    fun queryUsageSummary(
        context: Context,
        startTime: Long,
        endTime: Long,
        limit: Int,
        packageFilter: String?,
    ): UsageSummary {
        var effectiveEnd = System.currentTimeMillis()
        if (endTime <= effectiveEnd) effectiveEnd = endTime
        if (effectiveEnd <= startTime) return UsageSummary(0L, emptyList())

        val usage: HashMap<String, Long>
        // The single-day path applies only when startTime is exactly local midnight and the end
        // falls within the next calendar day. Adding a day through Calendar keeps this right on
        // days with a clock change. For example, midnight today to now qualifies, but 09:00 to now
        // or Monday to Wednesday takes the bucket-sum path.
        if (startOfDay(startTime) == startTime && effectiveEnd > startTime &&
            effectiveEnd <= Calendar.getInstance().apply {
                timeInMillis = startTime
                add(Calendar.DAY_OF_YEAR, 1)
            }.timeInMillis
        ) {
            // Single calendar day: combine several sources, keeping the largest value per app
            val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            usage = HashMap()
            // For today only event replay is used, and it reads from the previous midnight so that
            // sessions already open at midnight are found. closeSession clips them to startTime,
            // so a 23:30–00:20 session adds 20 minutes. On the main thread collectEventUsage
            // returns nothing, and only tracked usage fills today.
            if (startTime == startOfDay(System.currentTimeMillis())) {
                // Read events from the previous day too, so a session running across midnight is found
                val previousDay = Calendar.getInstance()
                previousDay.timeInMillis = startOfDay(startTime)
                previousDay.add(Calendar.DAY_OF_YEAR, -1)
                mergeMax(usage, collectEventUsage(usm, startTime, effectiveEnd, packageFilter, previousDay.timeInMillis))
            } else {
                // For a past day the three sources describe the same time, so they are combined by
                // maximum and not summed: readings of 40, 45 and 42 minutes give 45.
                val aggregated: Map<String, UsageStats>? = try {
                    usm.queryAndAggregateUsageStats(startTime, effectiveEnd)
                } catch (e: Throwable) {
                    emptyMap()
                }
                val aggregatedTimes = HashMap<String, Long>()
                for ((pkg, stats) in aggregated ?: emptyMap()) {
                    if (packageFilter != null && pkg != packageFilter) continue
                    val total = stats.totalTimeInForeground.coerceAtLeast(0L)
                    if (total > 0L) {
                        aggregatedTimes[pkg] = max(aggregatedTimes[pkg] ?: 0L, total)
                    }
                }
                mergeMax(usage, aggregatedTimes)
                mergeMax(usage, collectForegroundTimes(usm, startTime, effectiveEnd, packageFilter))
                mergeMax(usage, collectEventUsage(usm, startTime, effectiveEnd, packageFilter, startTime))
            }
            // Only today's window also merges the app's own tracked usage, again by maximum.
            if (startTime == startOfDay(System.currentTimeMillis())) {
                val tracked = UsagePrefs.getTrackedUsage(context)
                // With a filter, only that package's tracked value is considered.
                if (packageFilter != null) {
                    val trackedTime = (tracked[packageFilter] ?: 0L).coerceAtLeast(0L)
                    if (trackedTime > 0L) {
                        usage[packageFilter] = max(usage[packageFilter] ?: 0L, trackedTime)
                    }
                } else {
                    for ((pkg, trackedTime) in tracked) {
                        if (trackedTime > 0L) {
                            usage[pkg] = max(usage[pkg] ?: 0L, trackedTime)
                        }
                    }
                }
            }
        } else {
            // Multi-day path: daily bucket totals are summed per package and are not clipped to
            // the window edges.
            val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val stats: List<UsageStats>? = try {
                usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, effectiveEnd)
            } catch (e: Throwable) {
                emptyList()
            }
            usage = HashMap()
            for (entry in stats ?: emptyList()) {
                val pkg = entry.packageName ?: continue
                if (packageFilter != null && pkg != packageFilter) continue
                val total = entry.totalTimeInForeground.coerceAtLeast(0L)
                if (total > 0L) {
                    usage[pkg] = (usage[pkg] ?: 0L) + total
                }
            }
        }

        // Launchers and packages ignored for insights are removed only without a filter, so a
        // filtered request keeps its package even if it looks like a launcher.
        if (packageFilter == null) {
            val homePackages = buildHomePackageSet(context)
            val iterator = usage.keys.iterator()
            while (iterator.hasNext()) {
                val pkg = iterator.next()
                if (isLauncherPackage(context, pkg, homePackages) || AppFilter.isIgnoredForInsights(context, pkg)) {
                    iterator.remove()
                }
            }
        }
        // Uninstalled packages are removed in both cases, including a filtered one.
        val installedIterator = usage.keys.iterator()
        while (installedIterator.hasNext()) {
            if (!isInstalled(context, installedIterator.next())) {
                installedIterator.remove()
            }
        }

        // The total is taken before take(limit), so shares are relative to all apps. With 60, 30
        // and 10 minutes and a limit of 2, the shares are 0.6 and 0.3.
        val totalTime = usage.values.sum()
        val pm = context.packageManager
        val apps = usage.entries.sortedByDescending { it.value }.take(limit).map { (pkg, time) ->
            val label = try {
                pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
            } catch (e: Throwable) {
                pkg
            }
            // The icon stays null when it cannot be loaded.
            var icon: Drawable? = null
            try {
                icon = pm.getApplicationIcon(pkg)
            } catch (e: Throwable) {
            }
            val share = if (totalTime > 0L) time.toFloat() / totalTime else 0.0f
            AppUsageInfo(pkg, label, icon, time, share)
        }
        return UsageSummary(totalTime, apps)
    }

    /**
     * Adds the open session to hourly buckets if it belongs to targetPackage, then always clears
     * the session. The counted span runs from max(sessionStart, dayStart) to min(currentTs,
     * windowEnd). Buckets are fixed one-hour offsets from dayStart, and hourlySlices needs at
     * least 24 slots. For example, a session from 09:50 to 11:10 adds 10 minutes to slot 9, 60 to
     * slot 10 and 10 to slot 11.
     */
    fun accumulateUsageSlicesFromEvents(
        sessionPackage: Ref.ObjectRef<String?>,
        targetPackage: String,
        hourlySlices: LongArray,
        dayStart: Long,
        sessionStart: Ref.LongRef,
        windowEnd: Long,
        currentTs: Long,
    ) {
        if (sessionPackage.element == targetPackage) {
            var cursor = max(sessionStart.element, dayStart)
            var clippedEnd = min(currentTs, windowEnd)
            if (cursor < dayStart) cursor = dayStart
            // An end before the start collapses to a zero-length span, which adds nothing.
            if (clippedEnd < cursor) clippedEnd = cursor
            if (clippedEnd > cursor) {
                val hourMs = TimeUnit.HOURS.toMillis(1L)
                // Split the session at hour boundaries into the 24 hourly buckets
                while (cursor < clippedEnd) {
                    // The index is held to 0..23, so time past the 24th hour is never indexed
                    // beyond the array.
                    val hourIndex = ((cursor - dayStart) / hourMs).toInt().coerceIn(0, 23)
                    // Slot 23 takes everything up to clippedEnd, so any part of the session after
                    // the 24th hour from dayStart is added there.
                    val sliceEnd = if (hourIndex == 23) clippedEnd else min((hourIndex + 1) * hourMs + dayStart, clippedEnd)
                    if (sliceEnd > cursor) {
                        hourlySlices[hourIndex] = sliceEnd - cursor + hourlySlices[hourIndex]
                    }
                    cursor = sliceEnd
                }
            }
        }
        // The session is cleared even when it belonged to another package, so the caller must open
        // a new one before later events can count.
        sessionPackage.element = null
    }

    /** A preinstalled app that the user has not updated. */
    fun isSystemApp(context: Context, pkg: String): Boolean = try {
        // An unknown package, or any lookup failure, gives false.
        val flags = context.packageManager.getApplicationInfo(pkg, 0).flags
        // True only if the system flag is set and the updated-system flag is not.
        flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM != 0 && flags and android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == 0
    } catch (e: Throwable) {
        false
    }

    /**
     * Presence is tested by whether getApplicationInfo succeeds; any throwable means false.
     */
    fun isInstalled(context: Context, pkg: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(pkg, 0)
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Keeps the larger value per package and skips blank names and non-positive times, so target
     * never gains zero entries. Target {A:30} with source {A:20, B:0, C:5} becomes {A:30, C:5}.
     */
    fun mergeMax(target: HashMap<String, Long>, source: Map<String, Long>) {
        for ((pkg, time) in source) {
            if (pkg.isBlank()) continue
            if (time <= 0L) continue
            target[pkg] = max(target[pkg] ?: 0L, time)
        }
    }

    /**
     * Reads daily buckets and keeps, for each package, the largest single bucket total, not a sum
     * across buckets.
     */
    fun collectForegroundTimes(
        usm: UsageStatsManager,
        startTime: Long,
        endTime: Long,
        packageFilter: String?,
    ): HashMap<String, Long> {
        val usage = HashMap<String, Long>()
        val stats: List<UsageStats>? = try {
            usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime)
        } catch (e: Throwable) {
            emptyList()
        }
        for (entry in stats ?: emptyList()) {
            val pkg = entry.packageName ?: continue
            if (packageFilter != null && pkg != packageFilter) continue
            // Skip buckets last used before the requested window
            if (entry.lastTimeStamp > 0L && entry.lastTimeStamp <= startTime) continue
            val total = entry.totalTimeInForeground.coerceAtLeast(0L)
            if (total > 0L) {
                usage[pkg] = max(usage[pkg] ?: 0L, total)
            }
        }
        return usage
    }

    /**
     * Rebuilds foreground sessions from events and sums their overlap with startTime..endTime per
     * package. It returns an empty map on the main thread or for an empty window. queryFrom can
     * move the scan earlier so that sessions already running at startTime are seen.
     */
    fun collectEventUsage(
        usm: UsageStatsManager,
        startTime: Long,
        endTime: Long,
        packageFilter: String?,
        queryFrom: Long,
    ): Map<String, Long> {
        val onMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (onMainThread || endTime <= startTime) return emptyMap()
        // The scan start is the earlier of queryFrom and startTime.
        var from = queryFrom
        if (from > startTime) from = startTime
        val usageEvents = try {
            usm.queryEvents(from, endTime)
        } catch (e: Throwable) {
            return emptyMap()
        }
        val usage = HashMap<String, Long>()
        val sessionPackage = Ref.ObjectRef<String?>()
        val sessionStart = Ref.LongRef()
        // The initial start value is unused until a resume sets a package, because closeSession
        // returns at once while no package is set.
        sessionStart.element = from
        val event = UsageEvents.Event()
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            // Timestamps are clamped into the scanned range, so stray values cannot stretch a
            // session.
            val currentTs = event.timeStamp.coerceIn(from, endTime)
            when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> {
                    val packageName = event.packageName
                    // A resume of the package already open does not restart its session. A
                    // different package first closes the old session at this timestamp.
                    if (packageName != null && sessionPackage.element != packageName) {
                        closeSession(sessionPackage, sessionStart, startTime, endTime, packageFilter, usage, currentTs)
                        sessionPackage.element = packageName
                        sessionStart.element = currentTs
                    }
                }
                UsageEvents.Event.ACTIVITY_PAUSED -> {
                    // A pause from any other package is ignored.
                    if (event.packageName == sessionPackage.element) {
                        closeSession(sessionPackage, sessionStart, startTime, endTime, packageFilter, usage, currentTs)
                    }
                }
                // Screen off or keyguard ends whatever session is open.
                UsageEvents.Event.SCREEN_NON_INTERACTIVE, UsageEvents.Event.KEYGUARD_SHOWN -> {
                    closeSession(sessionPackage, sessionStart, startTime, endTime, packageFilter, usage, currentTs)
                }
            }
        }
        // A session still open when the events run out is counted up to endTime. An app opened at
        // 10:00 with an endTime of 10:15 and no pause gets 15 minutes.
        if (sessionPackage.element != null) {
            closeSession(sessionPackage, sessionStart, startTime, endTime, packageFilter, usage, endTime)
        }
        return usage
    }

    /**
     * Adds the overlap of the session span and startTime..endTime to usage. Only the filtered
     * package is added when a filter is set, and the session is cleared in every case. A session
     * from 23:30 on the previous day, with startTime at 00:00 and a close at 00:20, adds 20
     * minutes.
     */
    fun closeSession(
        sessionPackage: Ref.ObjectRef<String?>,
        sessionStart: Ref.LongRef,
        startTime: Long,
        endTime: Long,
        packageFilter: String?,
        usage: HashMap<String, Long>,
        timestamp: Long,
    ) {
        val pkg = sessionPackage.element ?: return
        val from = max(sessionStart.element, startTime)
        val to = min(timestamp, endTime)
        if (to > from && (packageFilter == null || pkg == packageFilter)) {
            usage[pkg] = to - from + (usage[pkg] ?: 0L)
        }
        sessionPackage.element = null
    }

    fun isLauncherPackage(
        context: Context,
        pkg: String,
        homePackages: Set<String>,
    ): Boolean {
        // Lowercasing with Locale.ROOT avoids language-specific case rules. The own-package and
        // home-set checks use the raw name.
        val normalized = pkg.lowercase(Locale.ROOT)
        if (pkg == context.packageName) return true
        if (homePackages.contains(pkg)) return true
        if (normalized == "android") return true
        if (normalized == "com.android.systemui") return true
        // Common launcher possibilities (vendors / Pixel)
        val known = setOf(
            "com.google.android.apps.nexuslauncher",
            "com.android.launcher3",
            "com.google.android.launcher",
            "com.miui.home",
            "com.oneplus.launcher",
            "com.sec.android.app.launcher",
            "com.huawei.android.launcher",
            "com.oppo.launcher",
            "com.vivo.launcher",
            "com.android.quickstep",
        )
        // Only one entry in this set contains neither "launcher" nor "quickstep", so the set
        // matters only for that entry.
        if (known.contains(normalized)) return true
        // Any package whose name contains either substring is treated as a launcher.
        if (normalized.contains("launcher")) return true
        if (normalized.contains("quickstep")) return true
        return false
    }

    // Blank input counts as 0; out-of-range or non-numeric input gives null
    fun parseLimitInput(field: TextInputEditText, maxValue: Int): Int? {
        // Null text counts as blank. For example, " 15 " gives 15, "-3" and "abc" give null, and a
        // value above maxValue gives null.
        val input = field.text?.toString()?.trim() ?: ""
        if (input.isBlank()) return 0
        val value = input.toIntOrNull()
        if (value != null && value >= 0 && value <= maxValue) {
            return value
        }
        return null
    }

    /**
     * Adds an outlined numeric input to layout with a 10dp bottom margin and returns both the
     * wrapper and the field. A value of 0 or less shows as empty, which parseLimitInput reads back
     * as 0.
     */
    fun addNumberField(
        activity: AppCompatActivity,
        layout: LinearLayout,
        density: Float,
        hintRes: Int,
        value: Int,
    ): Pair<TextInputLayout, TextInputEditText> {
        val field = TextInputEditText(activity, null)
        field.inputType = InputType.TYPE_CLASS_NUMBER
        field.setText(if (value > 0) String.format(Locale.getDefault(), "%d", value) else "")
        // Puts the cursor after any prefilled digits.
        field.setSelection(field.text?.length ?: 0)
        val inputLayout = TextInputLayout(activity, null)
        inputLayout.hint = activity.getString(hintRes)
        inputLayout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
        inputLayout.addView(field)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        params.bottomMargin = (10 * density).toInt()
        layout.addView(inputLayout, params)
        return Pair(inputLayout, field)
    }

    /**
     * Decides by the ordinal of the risk level whether a warning comes first. Ordinal 0 opens the
     * limit dialog directly. Ordinals 1 and 2 show a warning whose confirm button continues to
     * showLimitDialog, and any other ordinal throws. The branches depend on the declaration order
     * of the level values.
     */
    fun openLimitDialog(
        activity: AppCompatActivity,
        pkg: String,
        label: String,
        isStrict: Boolean?,
        onDone: (() -> Unit)?,
    ) {
        val riskInfo: RiskInfo = BlockedAppChecker.getRiskInfo(activity, pkg)
        when (riskInfo.level.ordinal) {
            0 -> showLimitDialog(activity, pkg, label, isStrict, onDone)
            1 -> {
                val builder = MaterialAlertDialogBuilder(activity)
                // The title comes from warningTitle, else a string resource. The message comes
                // from warningMessage, then hint, then a string resource.
                builder.setTitle(riskInfo.warningTitle ?: activity.getString(2131951921))
                builder.setMessage(riskInfo.warningMessage ?: riskInfo.hint ?: activity.getString(2131951923))
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.setPositiveButton(2131952094) { _, _ ->
                    showLimitDialog(activity, pkg, label, isStrict, onDone)
                }
                CydevexHelpers.showStyledDialog(builder)
            }
            2 -> {
                val builder = MaterialAlertDialogBuilder(activity)
                builder.setTitle(riskInfo.warningTitle ?: activity.getString(2131951927))
                builder.setMessage(riskInfo.warningMessage ?: riskInfo.hint ?: activity.getString(2131951926))
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.setPositiveButton(2131951892) { _, _ ->
                    showLimitDialog(activity, pkg, label, isStrict, onDone)
                }
                CydevexHelpers.showStyledDialog(builder)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Shows the limit form for the current profile with the stored daily, open and session limits
     * filled in. Saving goes through LimitSaveHandler, which the show listener calls.
     */
    fun showLimitDialog(
        activity: AppCompatActivity,
        pkg: String,
        label: String,
        isStrict: Boolean?,
        onDone: (() -> Unit)?,
    ) {
        // While locked, only a toast appears: no dialog opens and onDone is not called.
        if (SwitchModeManager.isLocked(activity)) {
            Toast.makeText(activity, 2131953270, Toast.LENGTH_SHORT).show()
            return
        }
        val modeName = SwitchlyHelpers.getCurrentProfile(activity)
        // With no current profile name there is nothing to attach limits to, so the method stops
        // after a toast.
        if (modeName.isNullOrBlank()) {
            Toast.makeText(activity, 2131952650, Toast.LENGTH_SHORT).show()
            return
        }
        val dailyLimit = getUsageLimitMinutes(activity, modeName, pkg)
        val sessionLimit = getSessionLimit(activity, modeName, pkg)
        val openLimit = CydevexUtils.getAttemptLimit(activity, modeName, pkg)
        // A null isStrict is treated as false.
        val strict = isStrict == true
        val saveHandler = LimitSaveHandler(activity, modeName, pkg, dailyLimit, openLimit, onDone)
        val density = activity.resources.displayMetrics.density

        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        val horizontalPadding = (24 * density).toInt()
        layout.setPadding(horizontalPadding, (8 * density).toInt(), horizontalPadding, 0)

        val description = TextView(activity)
        description.text = activity.getString(2131951847, label, activity.getString(2131952981, modeName))
        description.textSize = 14.0f
        description.alpha = 0.78f
        val bottomPadding = (12 * density).toInt()
        description.setPadding(0, 0, 0, bottomPadding)
        layout.addView(description)

        val hint = TextView(activity)
        hint.setText(2131951848)
        hint.textSize = 13.0f
        hint.alpha = 0.72f
        hint.setPadding(0, 0, 0, bottomPadding)
        layout.addView(hint)

        // The fields appear in the order daily, open, session, and only their edit texts are kept
        // for the listener.
        val dailyField = addNumberField(activity, layout, density, 2131951844, dailyLimit).second
        val openField = addNumberField(activity, layout, density, 2131951846, openLimit).second
        val sessionField = addNumberField(activity, layout, density, 2131951845, sessionLimit).second

        val footer = TextView(activity)
        footer.setText(2131951842)
        footer.textSize = 12.0f
        footer.alpha = 0.65f
        layout.addView(footer)

        val builder = MaterialAlertDialogBuilder(activity)
        builder.setTitle(2131952189)
        builder.setView(layout)
        builder.setPositiveButton(2131951843, null)
        builder.setNegativeButton(2131952049, null)
        builder.setNeutralButton(2131953039, null)
        val dialog = builder.create()
        // Button handlers are attached once shown so validation can keep the dialog open
        dialog.setOnShowListener(
            DialogShowListener(dialog, strict, openField, saveHandler, dailyField, sessionField, activity)
        )
        dialog.show()
    }

    /**
     * Midnight in the device's default time zone. queryUsageSummary compares startTime to this
     * value, so only starts made this way take its single-day path.
     */
    fun startOfDay(time: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /** Midnight starting the last [days] calendar days, today included. */
    fun daysBackStart(days: Int): Long = Calendar.getInstance().apply {
        // days=1 gives today's midnight, and days=7 gives midnight six days ago. days=0 gives
        // tomorrow's midnight, and a summary starting there is empty.
        timeInMillis = startOfDay(System.currentTimeMillis())
        add(Calendar.DAY_OF_YEAR, -(days - 1))
    }.timeInMillis

    /** Usage of the last [days] calendar days, today included, up to now. */
    fun lastDaysSummary(ctx: Context, days: Int, limit: Int): UsageSummary =
        queryUsageSummary(ctx, daysBackStart(days), System.currentTimeMillis(), limit, null)

    /**
     * Returns today's system summary when it can be read and is not empty; otherwise it builds the
     * same kind of summary from the app's tracked usage.
     */
    fun getTodayUsageSummary(ctx: Context, limit: Int): UsageSummary {
        // Only off the main thread, since event replay returns nothing on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // Any mode other than MODE_ALLOWED, including the default mode, leads to the
            // tracked-usage path.
            if (appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), ctx.packageName) ==
                AppOpsManager.MODE_ALLOWED
            ) {
                val summary = queryUsageSummary(
                    ctx,
                    startOfDay(System.currentTimeMillis()),
                    System.currentTimeMillis(),
                    limit,
                    null,
                )
                if (summary.totalTimeMs > 0L || summary.apps.isNotEmpty()) {
                    return summary
                }
            }
        }

        // Fall back to the app's own tracked usage
        val trackedUsage = HashMap(UsagePrefs.getTrackedUsage(ctx))
        // Filtering works on a copied HashMap, so removals do not touch the stored values.
        val homePackages = buildHomePackageSet(ctx)
        val iterator = trackedUsage.keys.iterator()
        while (iterator.hasNext()) {
            val pkg = iterator.next()
            // An entry is kept only if it is not a launcher, not ignored for insights, and
            // installed.
            if (!isLauncherPackage(ctx, pkg, homePackages) && !AppFilter.isIgnoredForInsights(ctx, pkg) && isInstalled(ctx, pkg)) {
                continue
            }
            iterator.remove()
        }

        // As in queryUsageSummary, the total covers all kept apps before the limit, so listed
        // shares can add up to less than 1.
        val totalTime = trackedUsage.values.sum()
        val pm = ctx.packageManager
        val apps = trackedUsage.entries.sortedByDescending { it.value }.take(limit).map { (pkg, time) ->
            val label = try {
                pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
            } catch (e: Throwable) {
                pkg
            }
            var icon: Drawable? = null
            try {
                icon = pm.getApplicationIcon(pkg)
            } catch (e: Throwable) {
            }
            val share = if (totalTime > 0L) time.toFloat() / totalTime else 0.0f
            AppUsageInfo(pkg, label, icon, time, share)
        }
        return UsageSummary(totalTime, apps)
    }
}
