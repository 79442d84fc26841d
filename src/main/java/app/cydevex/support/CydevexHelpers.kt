/*
 * Collects static helpers used across the app, plus a set of abstract and open members that
 * subclasses fill in. The largest jobs are these: rebuilding the persistent status notification
 * from preferences and SwitchModeManager state; turning the usage-stats event log into app and
 * unlock sessions, which collectUsageSessions merges with the sessions already stored in
 * UsageRepository; writing and reading JSON backups; and building card-based choice dialogs and
 * styling their buttons. Most helpers are stateless. The two exceptions are cachedClassLoader and
 * dynamiteThread, which only getDynamiteClassLoader writes, under the class lock.
 */
package app.cydevex.support

import actionmode.ActionModeWrapper
import androidx.appcompat.app.AlertDialog
import android.Manifest
import android.app.AppOpsManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.icu.text.DecimalFormatSymbols
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.StrictMode
import android.os.SystemClock
import android.text.InputFilter
import android.text.InputType
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.Log
import android.util.TypedValue
import android.view.ActionMode
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.changelog.BlockedAppChecker
import at.solmerel.cydevex.lite.blocking.CydevexAccessibilityService
import at.solmerel.cydevex.lite.feature.blocker.BlockerActivity
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import app.backup.BackupManager
import app.backup.BackupSelection
import callbacks.HelperBase
import androidx.core.util.Preconditions as ArgumentChecks
import androidx.core.graphics.ColorUtils
import com.google.android.gms.internal.firebase_auth_api.k3_2
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.protobuf.Timestamp
import androidx.core.widget.TextViewCompat
import androidx.core.text.PrecomputedTextCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ui.dialog2.ChoiceDialogShowListener
import ui.dialog2.ChoiceToggleClickListener
import ui.dialog2.ActionClickListener as ConfirmClickListener
import ui.dialog2.DialogDismissHandler
import ui.dialog2.DialogOption
import ui.dialog2.DialogShowListener
import ui.dialog2.NoOpClickListener
import ui.dialog2.OptionCardClickListener
import ui.dialog2.OptionsDialogShowListener
import app.cydevex.helpers.CydevexHelpers as InsightsFilter
import listeners.ChoiceConfirmListener
import listeners.DismissClickListener
import android.view.Menu as MenuHolder
import androidx.appcompat.view.ActionMode as ActionModeHandle
import app.cydevex.tasks.PreferenceNames
import app.cydevex.util.CydevexHelpers as ProfileStore
import app.cydevex.mode.ScheduleTimer
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.CydevexPrefs
import app.statistics.PackageValidator
import app.statistics.ArchivedSession
import app.statistics.UsageQueryTask
import app.statistics.UsageRepository
import app.util.FieldValue
import app.util.ParcelUtils
import theming.ThemeColors
import app.statistics.AppSession
import app.usage2.CalendarUtils
import app.usage2.UnlockSession
import app.usage2.UsageSortComparator
import windowstyle.DialogWindowStyler
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.internal.Ref
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Its only state is the two companion fields. The instance side is a contract of abstract members
 * plus open members whose defaults do nothing, return false or return null. begin and end from
 * HelperBase are overridden as no-ops.
 */
abstract class CydevexHelpers : HelperBase {

    companion object {
        /**
         * Only getDynamiteClassLoader writes this, and only while holding the class lock. Once it
         * is non-null, every later call returns it at once without touching any thread. If the
         * lookup produced null, the next call tries again.
         */
        @JvmField
        var cachedClassLoader: ClassLoader? = null
        /**
         * Holds the thread found or started by getDynamiteClassLoader. Once it is set, later
         * lookups skip enumerating thread groups and only read this thread's context class loader.
         */
        @JvmField
        var dynamiteThread: Thread? = null

        /**
         * A successful Result returns normally and its value is discarded. A failed one rethrows
         * its stored exception to the caller.
         */
        @JvmStatic
        fun throwIfFailure(result: Result<*>) {
            result.getOrThrow()
        }

        /**
         * Wraps the throwable in a failed Result, so callers that cannot build Kotlin Result
         * values themselves can still get one.
         */
        @JvmStatic
        @JvmName("toFailure")
        fun toFailure(exception: Throwable): Result<Nothing> {
            return Result.failure(exception)
        }

        /**
         * Adding 0.5 before truncation rounds to the nearest pixel for positive values. For
         * example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px. Truncation goes toward zero, so
         * -10 dp gives -27, not -28.
         */
        @JvmStatic
        fun dpToPx(context: Context, dpValue: Int): Int {
            return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        /**
         * Uses the same rounding formula as dpToPx and dpToPxCompat. The multi-select dialog code
         * uses this copy.
         */
        @JvmStatic
        fun dp(context: Context, value: Int): Int {
            return (value * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        /**
         * The notification is refreshed right after the write. apply() updates the in-memory
         * preferences at once, so updateStatusNotification already sees the new flag even though
         * the disk write is asynchronous.
         */
        @JvmStatic
        fun setStatusNotificationEnabled(context: Context, enabled: Boolean) {
            context.getSharedPreferences(PreferenceNames.defaultName(context), Context.MODE_PRIVATE).edit().putBoolean("pref_persistent_status_notification", enabled).apply()
            updateStatusNotification(context)
        }

        /** After a profile's rule mode is written: the status and protection notifications and the widgets show it. */
        @JvmStatic
        fun notifyRulesChanged(context: Context) {
            // The notification is refreshed first, and then AppUtils is told the state changed.
            // Both read the rule mode that was already written.
            updateStatusNotification(context)
            app.common.AppUtils.notifyStateChanged(context)
        }

        /**
         * Each call either cancels notification 9002 or posts it again with fresh content, so
         * calling it repeatedly is harmless. Every exit path ends in one of those two outcomes,
         * except when the NotificationManager service is unavailable.
         */
        @JvmStatic
        fun updateStatusNotification(context: Context) {
            // The application context is used for preferences, the channel and both
            // PendingIntents, so none of them is tied to the lifetime of a short-lived caller.
            val ctx = context.applicationContext
            val nm = NotificationManagerCompat.from(ctx)
            // The preference defaults to false. While it is off, the notification is cancelled and
            // nothing else is read or computed.
            if (!ctx.getSharedPreferences(PreferenceNames.defaultName(ctx), Context.MODE_PRIVATE)
                                    .getBoolean("pref_persistent_status_notification", false)
            ) {
                nm.cancel(null, 9002)
                return
            }

            // On Android 13 and later, a missing POST_NOTIFICATIONS grant is enough to cancel. On
            // older versions, or once the grant exists, the app-level notifications switch
            // decides.
            val shouldCancel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                !nm.areNotificationsEnabled()
            }

            if (shouldCancel) {
                nm.cancel(null, 9002)
                return
            }

            // If the system service is missing, the method returns without posting or cancelling.
            val systemNotificationManager = ctx.getSystemService(NotificationManager::class.java) ?: return

            val channelId = "cydevex_status"
            // The channel is recreated on every call. For an existing id the platform updates only
            // its name and description and keeps the importance the user chose.
            val channel = NotificationChannel(
                    channelId,
                    ctx.getString(2131953179),
                    NotificationManager.IMPORTANCE_LOW,
            ).apply {
                this.description = ctx.getString(2131953178)
                this.setSound(null, null)
                this.enableVibration(false)
                this.setShowBadge(false)
            }
            systemNotificationManager.createNotificationChannel(channel)

            // remainingTimer is the larger of the two temporary timers. For example, disable 0 ms
            // and enable 90000 ms gives remainingTimer 90000 and only hasTempEnable true.
            val effectiveEnabled = SwitchModeManager.isEffectivelyEnabled(ctx)
            val tempDisableRemaining = SwitchModeManager.tempDisableRemainingMs(ctx)
            val tempEnableRemaining = SwitchModeManager.tempEnableRemainingMs(ctx)
            val remainingTimer = maxOf(tempDisableRemaining, tempEnableRemaining)
            val hasTempDisable = tempDisableRemaining > 0
            val hasTempEnable = tempEnableRemaining > 0

            val prefs = ctx.getSharedPreferences(PreferenceNames.defaultName(ctx), Context.MODE_PRIVATE)
            // A missing or unknown stored value falls back to "full". Only the four listed modes
            // pass through unchanged.
            val rawDetailMode =
                    prefs.getString(
                            "pref_persistent_status_notification_detail_mode",
                            "full",
                    ) ?: "full"
            val detailMode =
                    if (
                            rawDetailMode == "active_time" ||
                                    rawDetailMode == "status_only" ||
                                    rawDetailMode == "full" ||
                                    rawDetailMode == "app_count"
                    ) {
                        rawDetailMode
                    } else {
                        "full"
                    }
            // Profile data is read only for "full" and "app_count". The other modes never call
            // ProfileStore.
            val showProfileInfo = detailMode == "full" || detailMode == "app_count"
            val activeProfile = if (showProfileInfo) ProfileStore.getCurrentProfile(ctx) ?: "" else ""
            // A blank or missing active profile counts as zero apps without calling
            // getProfileApps.
            val listCount =
                    if (showProfileInfo) {
                        if (activeProfile.isBlank()) 0 else ProfileStore.getProfileApps(ctx, activeProfile).size
                    } else {
                        0
                    }
            // Allow mode picks one plural resource and everything else picks the other. A blank
            // profile is never treated as allow mode. listCount is passed twice: once to choose
            // the plural form and once as the format argument.
            val listSummary =
                if (showProfileInfo) {
                    val isAllow = activeProfile.isNotBlank() && ParcelUtils.isAllowSelectedMode(ctx, activeProfile)
                    val quantityRes = if (isAllow) 2131820575 else 2131820576
                    ctx.resources.getQuantityString(quantityRes, listCount, listCount)
                } else {
                    ""
                }

            val launchIntent = Intent(ctx, MainActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP) }
            // Request codes 0 and 1, together with the different target activities, keep the two
            // PendingIntents apart. FLAG_UPDATE_CURRENT refreshes an existing matching one instead
            // of creating a duplicate.
            val contentPendingIntent = PendingIntent.getActivity(ctx, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            val manageIntent = Intent(ctx, ManageProfilesActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP) }
            val managePendingIntent = PendingIntent.getActivity(ctx, 1, manageIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            val builder =
                    NotificationCompat.Builder(ctx, channelId).apply {
                        // The small icon reflects only the effective enabled state, not whether a
                        // temporary timer is running.
                        setSmallIcon(if (effectiveEnabled) 2131230939 else 2131230940)

                        // Title priority is temporary disable, then temporary enable, then the
                        // effective state. If both timers run, the disable title wins even though
                        // the countdown below uses whichever timer is longer.
                        setContentTitle(
                                        ctx.getString(
                                                when {
                                                    hasTempDisable -> 2131953191

                                                    hasTempEnable -> 2131953193

                                                    effectiveEnabled -> 2131953181

                                                    else -> 2131953180
                                                },
                                        ),
                                )
                        setContentIntent(contentPendingIntent)
                        addAction(NotificationCompat.Action(2131231095, ctx.getString(2131953189), managePendingIntent))
                        setCategory(Notification.CATEGORY_STATUS)
                        // The notification is ongoing and alerts only once, so frequent reposts
                        // stay silent. setShowWhen(false) here is only a default that the timer
                        // logic below may switch back on.
                        setOngoing(true)
                        setAutoCancel(false)
                        setOnlyAlertOnce(true)
                        setShowWhen(false)
                        setDefaults(0)
                        setPriority(NotificationCompat.PRIORITY_LOW)
                    }

            // A running temporary timer replaces the detail-mode text entirely. "status_only" and
            // "active_time" show no text, "app_count" shows only the list summary, and "full"
            // formats the profile label with the summary. A blank profile label falls back to a
            // string resource.
            if (hasTempDisable) {
                builder.setContentText(ctx.getString(2131953190))
            } else if (hasTempEnable) {
                builder.setContentText(ctx.getString(2131953192))
            } else {
                when (detailMode) {
                    "status_only" -> {
                        builder.setContentText(null)
                    }
                    "active_time" -> {
                        builder.setContentText(null)
                    }
                    "app_count" -> {
                        builder.setContentText(listSummary)
                    }
                    else -> {
                        val profileLabel =
                                activeProfile.ifBlank { ctx.getString(2131953186) }
                        builder.setContentText(ctx.getString(2131953188, profileLabel, listSummary))
                    }
                }
            }

            // The count-up timer is considered only while protection is effectively on and the
            // mode is "active_time" or "full".
            val shouldShowActiveTimer = effectiveEnabled && (detailMode == "active_time" || detailMode == "full")
            // With a temporary timer, the time is set to now plus the remaining milliseconds and
            // the chronometer counts down, so 90000 ms left shows 1:30 and falls toward zero. The
            // extras key is the framework's count-down flag.
            if (remainingTimer > 0) {
                builder.setWhen(System.currentTimeMillis() + remainingTimer)
                builder.setUsesChronometer(true)
                val extras = builder.extras
                extras.putBoolean("android.chronometerCountDown", true)
                builder.setShowWhen(true)
            } else if (shouldShowActiveTimer) {
                // The enabled state is read again and pushed to ScheduleTimer before asking when
                // the active period started. That start is used only if it lies between 1 and now,
                // so zero, negative or future values hide the time.
                val currentEnabled = SwitchModeManager.isEffectivelyEnabled(ctx)
                ScheduleTimer.updateSchedule(ctx, currentEnabled)
                val scheduleRemaining = ScheduleTimer.activeSinceMs(ctx)
                // With a valid past start, the chronometer counts up from that moment. The
                // count-down flag is set explicitly to false because the same builder may be
                // reused.
                if (scheduleRemaining >= 1 && scheduleRemaining <= System.currentTimeMillis()) {
                    builder.setWhen(scheduleRemaining)
                    builder.setUsesChronometer(true)
                    val extras = builder.extras
                    extras.putBoolean("android.chronometerCountDown", false)
                    builder.setShowWhen(true)
                } else {
                    builder.setShowWhen(false)
                }
            } else {
                builder.setShowWhen(false)
            }

            // Permission can be revoked between the earlier check and this post. A
            // SecurityException then cancels the notification instead of propagating.
            try {
                nm.notify(9002, builder.build())
            } catch (_: SecurityException) {
                nm.cancel(null, 9002)
            }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun collectUsageSessions(context: Context, startTime: Long, endTime: Long): List<AppSession> {
            // An empty or reversed window returns at once, before UsageRepository is initialized
            // or queried.
            if (endTime <= startTime) return emptyList()
            val historySessions = if (endTime > startTime) {
                // ensureInitialized must run before runQuery, and the query result is cast to a
                // list of ArchivedSession.
                UsageRepository.ensureInitialized(context)
                UsageRepository.runQuery(UsageQueryTask(null, startTime, endTime)) as List<ArchivedSession>
            } else {
                emptyList()
            }
            // The stored sessions are converted field by field so both sources share the
            // AppSession type before they are combined.
            val recentSessions = historySessions.map { AppSession(it.subject, it.startMs, it.endMs) }
            val eventSessions = getRecentUsageSessions(context, startTime, endTime)
            if (eventSessions.isNotEmpty()) {
                // Fresh sessions are stored on every call, so on a later call they also come back
                // from history. The grouping below removes such repeats. For example, a stored
                // session A 1000..5000 and a fresh A 1000..7000 leave only A 1000..7000.
                UsageRepository.saveSessions(context, eventSessions.map { ArchivedSession(it.packageName, it.startMs, it.endMs) })
            }
            val allSessions = recentSessions + eventSessions
            // Keep, per package and start time, the session that ends last.
            val latestSessions = allSessions
                .filterNot { InsightsFilter.isIgnoredForInsights(context, it.packageName) }
                .groupBy { Pair(it.packageName, it.startMs) }
                .values
                .map { group -> group.maxBy { it.endMs } }
            // Sorting with UsageSortComparator(20) comes first, and mergeUsageSessions then sorts
            // again with its own comparator before merging. A limit of 0 makes takeLimit return
            // the merged list unchanged.
            return takeLimit(0, mergeUsageSessions(latestSessions.sortedWith(UsageSortComparator(20))))
        }

        @JvmStatic
        fun getRecentUsageSessions(ctx: Context, startTime: Long, endTime: Long): List<AppSession> {
            val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), ctx.packageName)
            if (mode != AppOpsManager.MODE_ALLOWED) return emptyList()
            if (endTime <= startTime) return emptyList()
            // A failed or unavailable event query also yields an empty list.
            val usageEvents = queryUsageEvents(ctx, startTime, endTime) ?: return emptyList()
            // starts holds the open foreground time per package. Its insertion order decides the
            // order of sessions that are still open when the events run out.
            val starts = LinkedHashMap<String, Long>()
            val sessions = ArrayList<AppSession>()
            val visibleCache = LinkedHashMap<String, Boolean>()
            // One Event object is reused and refilled by getNextEvent for each event, so the loop
            // does not allocate per event.
            val event = UsageEvents.Event()
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event)
                val pkg = event.packageName ?: continue
                // Visibility is decided once per package for this call and then cached. Ignored
                // packages are excluded and the app's own package is included. Protected packages
                // are excluded. Any other package counts only if a launch intent resolves; a blank
                // name or an exception counts as not visible.
                val visible = visibleCache.getOrPut(pkg) {
                    when {
                        PackageValidator.isIgnored(pkg) -> false
                        pkg == ctx.packageName -> true
                        BlockedAppChecker.isProtected(ctx, pkg) -> false
                        else -> pkg.trim().takeIf { it.isNotBlank() }
                            ?.let { runCatching { ctx.packageManager.getLaunchIntentForPackage(it) }.getOrNull() } != null
                    }
                }
                if (!visible) continue
                when (event.eventType) {
                    // putIfAbsent keeps the earliest start when foreground events repeat without a
                    // background event between them. For example, foreground at 100 and 200
                    // followed by background at 500 gives one session 100..500.
                    UsageEvents.Event.MOVE_TO_FOREGROUND -> starts.putIfAbsent(pkg, event.timeStamp)
                    UsageEvents.Event.MOVE_TO_BACKGROUND -> {
                        // A background event with no recorded start is ignored. The end is clamped
                        // so it never precedes the start.
                        val pkgStartTime = starts.remove(pkg)
                        if (pkgStartTime != null) {
                            val endMs = maxOf(event.timeStamp, pkgStartTime)
                            sessions.add(AppSession(pkg, pkgStartTime, endMs))
                        }
                    }
                }
            }
            // Packages still in the foreground when the events end are closed at endTime. If the
            // start is later than endTime, the start is used, so a start of 900 with endTime 1000
            // gives 900..1000.
            starts.forEach { (pkg, ss) ->
                sessions.add(AppSession(pkg, ss, maxOf(endTime, ss)))
            }
            return takeLimit(0, mergeUsageSessions(sessions))
        }

        @JvmStatic
        fun getForegroundSessions(ctx: Context, startTime: Long, endTime: Long): List<UnlockSession> {
            val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), ctx.packageName)
            if (mode != AppOpsManager.MODE_ALLOWED) return emptyList()
            if (endTime <= startTime) return emptyList()
            val usageEvents = queryUsageEvents(ctx, startTime, endTime) ?: return emptyList()
            val sessions = ArrayList<UnlockSession>()
            var lastForegroundTime: Long? = null
            val event = UsageEvents.Event()
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event)
                // KEYGUARD_HIDDEN opens a session. A repeated one replaces the start, so the latest
                // one wins.
                if (event.eventType == UsageEvents.Event.KEYGUARD_HIDDEN) {
                    lastForegroundTime = event.timeStamp
                }
                else if (event.eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE || event.eventType == UsageEvents.Event.KEYGUARD_SHOWN)
                {
                    // SCREEN_NON_INTERACTIVE and KEYGUARD_SHOWN close the open session. Without one they
                    // are ignored.
                    val sessionStartTime = lastForegroundTime
                    if (sessionStartTime != null) {
                        val unlockEnd = maxOf(event.timeStamp, sessionStartTime)
                        // Zero-length intervals are dropped, but the open start is still cleared
                        // so the next KEYGUARD_HIDDEN starts fresh.
                        if (unlockEnd > sessionStartTime) {
                            sessions.add(UnlockSession(sessionStartTime, unlockEnd))
                        }
                        lastForegroundTime = null
                    }
                }
            }
            // A session still open at the end of the events closes at endTime, or at its own start
            // if that is later.
            val finalForegroundTime = lastForegroundTime
            if (finalForegroundTime != null) {
                sessions.add(UnlockSession(finalForegroundTime, maxOf(endTime, finalForegroundTime)))
            }
            return takeLimit(0, sessions)
        }

        /**
         * Any throwable from obtaining the service or querying it, including a failed cast when
         * the service is missing, becomes null.
         */
        @JvmStatic
        fun queryUsageEvents(ctx: Context, startTime: Long, endTime: Long): UsageEvents? {
            return runCatching {
                (ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).queryEvents(startTime, endTime)
            }.getOrNull()
        }

        @JvmStatic
        fun mergeUsageSessions(sessions: List<AppSession>): List<AppSession> {
            if (sessions.isEmpty()) return emptyList()
            val pending = sessions.sortedWith(UsageSortComparator(23))
            val result = ArrayList<AppSession>()
            pending.forEach { session ->
                val last = result.lastOrNull()
                val canMerge = last != null &&
                    last.packageName == session.packageName &&
                    (session.startMs - last.endMs < 30001)
                if (canMerge) {
                    val lastIndex = result.lastIndex
                    // The merged end is the later of the two ends, so a session lying fully inside
                    // the previous one does not shorten it.
                    result[lastIndex] = AppSession(last!!.packageName, last.startMs, maxOf(last.endMs, session.endMs))
                } else {
                    result.add(session)
                }
            }
            return result
        }

        @JvmStatic
        fun <T> takeLimit(limit: Int, sessions: List<T>): List<T> {
            return if (limit > 0 && sessions.size > limit) sessions.reversed().take(limit).reversed() else sessions
        }

        @JvmStatic
        fun recentlyUnblocked(pkg: String): Boolean {
            if (pkg.isBlank() || !BlockerActivity.isActive || !BlockerActivity.isForeground || BlockerActivity.blockedPackage != pkg) return false
            val elapsed = SystemClock.elapsedRealtime() - BlockerActivity.shownAtElapsed
            return elapsed in 0..3000
        }

        @JvmStatic
        fun getTimeRange(periodRange: String): Pair<Long, Long> {
            val now = System.currentTimeMillis()
            return when (periodRange) {
                "today" -> {
                    val cal = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0)
                    // Seconds and milliseconds are cleared here, so the start is exact whatever
                    // createCalendar leaves in those fields.
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                    Pair(cal.timeInMillis, now)
                }
                "week" -> {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0).apply {
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.timeInMillis
                    // Subtracting from DAY_OF_YEAR rolls across year boundaries. For example, 3
                    // January becomes 28 December of the previous year.
                    cal.add(Calendar.DAY_OF_YEAR, -6)
                    Pair(cal.timeInMillis, now)
                }
                "month" -> {
                    // These calendars use the default time zone and locale, so the boundaries
                    // follow the device's local midnight.
                    val cal = Calendar.getInstance().apply { timeInMillis = now }
                    cal.set(Calendar.DAY_OF_MONTH, 1)
                    cal.set(Calendar.HOUR_OF_DAY, 0)
                    cal.set(Calendar.MINUTE, 0)
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                    Pair(cal.timeInMillis, now)
                }
                "year" -> {
                    val cal = Calendar.getInstance().apply { timeInMillis = now }
                    cal.set(Calendar.MONTH, Calendar.JANUARY)
                    cal.set(Calendar.DAY_OF_MONTH, 1)
                    cal.set(Calendar.HOUR_OF_DAY, 0)
                    cal.set(Calendar.MINUTE, 0)
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                    Pair(cal.timeInMillis, now)
                }
                else -> Pair(0L, now)
            }
        }

        @JvmStatic
        fun normalizeScopeKey(scope: String): String {
            // Locale.ROOT keeps upper-casing the same on every device locale. A blank or
            // whitespace-only scope becomes "global", while an input of "global" becomes "GLOBAL",
            // a different key.
            val scopeValue = scope.trim().uppercase(Locale.ROOT)
            return if (scopeValue.isBlank()) "global" else scopeValue
        }

        @JvmStatic
        fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            // Adding an empty context returns the element itself. Otherwise, elements in context
            // whose keys match element replace it in the result.
            if (context == EmptyCoroutineContext) {
                return element
            }
            return element.plus(context)
        }

        @JvmStatic
        fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            // For a single element, removing its own key leaves the empty context. Any other key
            // leaves the element unchanged.
            if (element.key == key) {
                return EmptyCoroutineContext
            }
            return element
        }

        @JvmStatic
        fun mixHash(value: Int): Int {
            // Multiplies, rotates left by 15 bits, and multiplies again, with Int overflow
            // wrapping silently. Zero always maps to zero.
            return Integer.rotateLeft(value * -862048943, 15) * 461845907
        }

        @JvmStatic
        fun exportBackup(context: Context, uri: Uri, selection: BackupSelection): Result<Unit> {
            val result = runCatching {
                val backupJson = JSONObject()
                    .put("schema", "cydevex_backup_v1")
                    .put("exported_at", System.currentTimeMillis())
                    .put("app_version_name", "2.2.7")
                    .put("app_version_code", 227)
                    .put("payload", toJsonValue(BackupManager.buildBackupPayload(context, selection)))

                // Mode "wt" truncates the target, so a shorter backup cannot leave bytes from an
                // older, longer file behind it.
                context.contentResolver.openOutputStream(uri, "wt").use { output ->
                    checkNotNull(output) { "Could not open backup file" }
                    OutputStreamWriter(output, Charsets.UTF_8).use { writer ->
                        writer.write(backupJson.toString(2))
                    }
                }
            }
            result.exceptionOrNull()?.let { error ->
                CydevexPrefs.appendLog(context, "FileBackupRuntime", "File backup failed", error)
            }
            return result
        }

        @JvmStatic
        fun importBackup(context: Context, uri: Uri): Result<Map<*, *>> {
            return runCatching {
                val raw = context.contentResolver.openInputStream(uri).use { input ->
                    checkNotNull(input) { "Could not open backup file" }
                    BufferedReader(InputStreamReader(input, Charsets.UTF_8)).use { it.readText() }
                }
                val parsed = JSONObject(raw)
                val parsedPayload = if (parsed.has("payload")) fromJsonValue(parsed.get("payload")) else fromJsonValue(parsed)
                parsedPayload as? Map<*, *> ?: error("Invalid backup file")
            }
        }

        @JvmStatic
        fun getLocalWriteTime(value: FieldValue): Timestamp {
            // Reads the "__local_write_time__" field from the map value and returns it as a
            // Timestamp.
            return value.mapValue().requireField("__local_write_time__").timestampValue()
        }

        @JvmStatic
        fun getPreviousValue(value: FieldValue): FieldValue? {
            // If the stored previous value is itself a server-timestamp marker, the method
            // descends into that marker's own previous value. This repeats until it reaches a
            // value that is not a marker, or null.
            val previousValue = value.mapValue().fieldOrNull("__previous_value__")
            if (isServerTimestamp(previousValue)) {
                return getPreviousValue(previousValue!!)
            }
            return previousValue
        }

        @JvmStatic
        fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            // The inverse of wrapActionModeCallback: an ActionModeWrapper yields its delegate, and
            // anything else, including null, comes back as is.
            return if (callback is ActionModeWrapper) callback.delegate else callback
        }

        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            // Wraps only on API 27 and below, and only non-null callbacks not already wrapped.
            // Calling it twice therefore never nests wrappers.
            return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && callback !is ActionModeWrapper && callback != null) ActionModeWrapper(callback, view) else callback
        }

        @JvmStatic
        fun isServerTimestamp(value: FieldValue?): Boolean {
            // True only for a map value whose "__type__" field is the string "server_timestamp". A
            // null value or a missing field gives false.
            val type = value?.mapValue()?.fieldOrNull("__type__")
            return type != null && "server_timestamp" == type.stringValue()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toJsonValue(value: Any?): Any {
            return when (value) {
                null -> JSONObject.NULL
                is Boolean, is Number, is String -> value
                is Map<*, *> -> JSONObject().also { json ->
                    value.forEach { (key, nestedValue) ->
                        val stringKey = key as? String ?: return@forEach
                        json.put(stringKey, toJsonValue(nestedValue))
                    }
                }

                is Iterable<*> -> JSONArray().also { json -> value.forEach { nestedValue -> json.put(toJsonValue(nestedValue)) } }
                is Array<*> -> JSONArray().also { json -> value.forEach { nestedValue -> json.put(toJsonValue(nestedValue)) } }
                else -> value.toString()
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun fromJsonValue(value: Any?): Any? {
            // Reverses toJsonValue: JSONObject.NULL becomes null, objects become maps in
            // key-iteration order, and arrays become lists. Strings, numbers and booleans pass
            // through unchanged.
            return when (value) {
                null, JSONObject.NULL -> null
                is JSONObject -> buildMap<String, Any?> {
                    val keys = value.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        put(key, fromJsonValue(value.get(key)))
                    }
                }

                is JSONArray -> buildList {
                    for (index in 0 until value.length()) {
                        add(fromJsonValue(value.get(index)))
                    }
                }

                else -> value
            }
        }

        @JvmStatic
        fun mapReadOnlyFile(context: Context, uri: Uri): MappedByteBuffer? {
            try {
                context.contentResolver.openFileDescriptor(uri, "r", null).use { pfd ->
                    if (pfd == null) return null
                    FileInputStream(pfd.fileDescriptor).use { input ->
                        val channel = input.channel
                        val buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                        return buf
                    }
                }
            } catch (_: IOException) {
                return null
            }
        }

        @JvmStatic
        fun <T> getIntercepted(continuation: Continuation<T>): Continuation<T> {
            // Returns the continuation wrapped by its context's interceptor, or the same
            // continuation when there is none.
            return continuation.intercepted()
        }

        @JvmStatic
        fun setLastBaselineToBottomHeight(textView: TextView, px: Int) {
            ArgumentChecks.checkArgumentNonnegative(px)
            val fontMetrics = textView.paint.fontMetricsInt
            val fontPadding = if (textView.includeFontPadding) fontMetrics.bottom else fontMetrics.descent
            if (px > Math.abs(fontPadding)) {
                textView.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, px - fontPadding)
            }
        }

        @JvmStatic
        fun createTextParams(textView: TextView): PrecomputedTextCompat.Params {
            if (Build.VERSION.SDK_INT >= 28) {
                return PrecomputedTextCompat.Params(textView.textMetricsParams)
            }
            val textDir: TextDirectionHeuristic = if (textView.transformationMethod is PasswordTransformationMethod) {
                TextDirectionHeuristics.LTR
            } else if (Build.VERSION.SDK_INT >= 28 && (textView.inputType and InputType.TYPE_MASK_CLASS) == 3) {
                val directionality = Character.getDirectionality(DecimalFormatSymbols.getInstance(textView.textLocale).digitStrings[0].codePointAt(0))
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    TextDirectionHeuristics.RTL
                } else {
                    TextDirectionHeuristics.LTR
                }
            } else {
                val isRtl = textView.layoutDirection == 1
                when (textView.textDirection) {
                    2 -> TextDirectionHeuristics.ANYRTL_LTR
                    3 -> TextDirectionHeuristics.LTR
                    4 -> TextDirectionHeuristics.RTL
                    5 -> TextDirectionHeuristics.LOCALE
                    6 -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                    7 -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                    else -> if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
                }
            }
            // The paint is copied into a new TextPaint, so later changes to the view's paint do
            // not alter these params. Break strategy and hyphenation frequency are copied from the
            // view.
            return PrecomputedTextCompat.Params.Builder(TextPaint(textView.paint)).setTextDirection(textDir).setBreakStrategy(textView.breakStrategy).setHyphenationFrequency(textView.hyphenationFrequency).build()
        }

        @JvmStatic
        fun copyStreamToFile(file: File, inputStream: InputStream): Boolean {
            val oldPolicy: StrictMode.ThreadPolicy = StrictMode.allowThreadDiskWrites()
            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                while (true) {
                    val readLen: Int = inputStream.read(buffer)
                    if (readLen == -1) {
                        return true
                    }
                    out.write(buffer, 0, readLen)
                }
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                // Close errors are swallowed, so a successful copy still returns true even if
                // closing fails.
                if (out != null) {
                    try {
                        out.close()
                    } catch (ex: IOException) {
                    }
                }
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }

        @JvmStatic
        fun startBlockerWithAck(service: CydevexAccessibilityService, pkg: String?, label: String?, waitText: String?, footerText: String?, backPresses: Int) {
            val intent: Intent = Intent(service, BlockerActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                putExtra("pkg", pkg)
                if (!label.isNullOrEmpty()) {
                    putExtra("label", label)
                }
                if (!waitText.isNullOrEmpty()) {
                    putExtra("title", waitText)
                }
                if (!footerText.isNullOrEmpty()) {
                    putExtra("message", footerText)
                }
                if (backPresses > 0) {
                    putExtra("post_ack_back_count", backPresses)
                }
            }
            service.startActivity(intent)
        }

        @JvmStatic
        fun setFirstBaselineToTopHeight(textView: TextView, px: Int) {
            ArgumentChecks.checkArgumentNonnegative(px)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textView.firstBaselineToTopHeight = px
                return
            }
            val fontMetrics = textView.paint.fontMetricsInt
            val fontPadding = if (textView.includeFontPadding) fontMetrics.top else fontMetrics.ascent
            if (px > Math.abs(fontPadding)) {
                textView.setPadding(textView.paddingLeft, px + fontPadding, textView.paddingRight, textView.paddingBottom)
            }
        }

        @JvmStatic
        fun startBlockerActivity(service: Service, packageName: String, label: String?) {
            val intent: Intent = Intent(service, BlockerActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                putExtra("pkg", packageName)
                if (!label.isNullOrEmpty()) {
                    putExtra("label", label)
                }
            }
            service.startActivity(intent)
        }

        @JvmStatic
        fun showAppSelectionDialog(context: Context, title: String, items: List<DialogOption>, initiallySelected: BooleanArray, confirmLabelRes: Int, onConfirm: (BooleanArray) -> Unit, flags: Int) {
            // Bit 0x40 set means the dialog's own buttons are used instead of the inline button row.
            val useInlineButtons = (flags and 0x40) == 0
            val accentColor = ThemeColors.primaryColor(context)
            val dialogBackground = MaterialColors.getColorOrNull(context, 2130968890) ?: 0
            val cardBackground = MaterialColors.getColorOrNull(context, 2130968899) ?: dialogBackground
            val titleColor = MaterialColors.getColorOrNull(context, 2130968867) ?: Color.BLACK
            val destructiveColor = Color.rgb(186, 26, 26)
            val scrollView = ScrollView(context).apply {
                isFillViewport = false
                setPadding(dp(context, 2), 0, dp(context, 2), dp(context, 2))
            }
            val listLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            scrollView.addView(listLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // copyOf pads with false or truncates to the item count, so three initial flags for
            // five items leave the last two unselected. The caller's array is never modified.
            val selectedState = initiallySelected.copyOf(items.size)
            val cards = arrayListOf<MaterialCardView>()
            val checkBoxes = arrayListOf<CheckBox>()
            // These refs let listeners created before the dialog or title view exist reach them
            // later. Each ref is filled before show() is called.
            val dialogRef = Ref.ObjectRef<AlertDialog>()
            val titleViewRef = Ref.ObjectRef<TextView>()

            items.forEachIndexed { index, item ->
                val itemColor = if (item.destructive) destructiveColor else accentColor
                val itemCard = MaterialCardView(context, null).apply {
                    radius = dp(context, 18).toFloat()
                    cardElevation = 0f
                    useCompatPadding = false
                    isClickable = true
                    isFocusable = true
                    isEnabled = true
                    alpha = 1f
                }
                val itemRow = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dp(context, 12), dp(context, 10), dp(context, 12), dp(context, 10))
                }
                val iconDrawable = item.iconDrawable
                val iconRes = item.iconRes
                // A drawable icon takes priority over a resource icon. A drawable is shown
                // untinted at 26 dp, a resource is tinted with the item colour at 24 dp, and an
                // item with neither has no icon.
                when {
                    iconDrawable != null -> {
                        val iconView = ImageView(context).apply { setImageDrawable(iconDrawable) }
                        itemRow.addView(iconView, LinearLayout.LayoutParams(dp(context, 26), dp(context, 26)).apply { marginEnd = dp(context, 12) })
                    }
                    iconRes != null -> {
                        val iconView = ImageView(context).apply {
                            setImageResource(iconRes)
                            imageTintList = ColorStateList.valueOf(itemColor)
                        }
                        itemRow.addView(iconView, LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)).apply { marginEnd = dp(context, 12) })
                    }
                }
                val textColumn = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
                val titleTextView = TextView(context).apply {
                    text = item.title
                    setTextColor(if (item.destructive) destructiveColor else titleColor)
                    textSize = 16.25f
                }
                textColumn.addView(titleTextView)
                // A summary line is added only when it is non-blank, in the title colour at
                // reduced alpha.
                item.summary?.takeIf { it.isNotBlank() }?.let { summaryText ->
                    val summaryTextView = TextView(context).apply {
                        text = summaryText
                        setTextColor(ColorUtils.setAlphaComponent(titleColor, 176))
                        textSize = 13.5f
                        setPadding(0, dp(context, 3), 0, 0)
                    }
                    textColumn.addView(summaryTextView)
                }
                itemRow.addView(textColumn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                // The checkbox takes no clicks or focus, so every tap goes to the card. The card's
                // listener and updateCardState drive its checked state.
                val checkBox = CheckBox(context).apply {
                    isClickable = false
                    isFocusable = false
                    buttonTintList = ColorStateList.valueOf(itemColor)
                }
                itemRow.addView(checkBox)
                // Both lists grow before the listener and updateCardState run, so position index
                // in them always matches this item.
                checkBoxes += checkBox
                cards += itemCard
                itemCard.addView(itemRow)
                itemCard.setOnClickListener(ChoiceToggleClickListener(item, selectedState, index, titleViewRef, cards, checkBoxes, items, destructiveColor, accentColor, cardBackground, context, title))
                listLayout.addView(itemCard, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(context, 6) })
                // Applies the initial selection to this card's stroke, background and checkbox.
                updateCardState(cards, checkBoxes, items, destructiveColor, accentColor, selectedState, cardBackground, context, index)
            }

            val dialogTitleView = TextView(context).apply {
                // The title starts with the count of initially selected items, and the toggle
                // listener can rewrite it through titleViewRef.
                text = buildSelectedTitle(selectedState, title, context)
                setTextColor(titleColor)
                textSize = 20f
                typeface = Typeface.DEFAULT_BOLD
                setPadding(dp(context, 2), 0, dp(context, 2), dp(context, 14))
            }
            // The ref is filled only after every card and listener exists, but before the dialog
            // can show and receive clicks.
            titleViewRef.element = dialogTitleView
            val container = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                clipToPadding = false
                setPadding(dp(context, 16), dp(context, 20), dp(context, 16), dp(context, 0))
            }
            container.addView(titleViewRef.element, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            container.addView(scrollView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            var cancelButton: MaterialButton? = null
            var confirmButton: MaterialButton? = null
            if (useInlineButtons) {
                // Text on the accent fill is black when the accent's luminance is above 0.5 and
                // white otherwise.
                val onAccentColor = if (ColorUtils.calculateLuminance(accentColor) > 0.5) Color.BLACK else Color.WHITE
                val buttonRow = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    setPadding(0, dp(context, 8), 0, dp(context, 12))
                }
                val negative = MaterialButton(context, null).apply {
                    setText(2131952049)
                    isAllCaps = false
                    minHeight = dp(context, 40)
                    elevation = 0f
                    stateListAnimator = null
                    insetTop = 0
                    insetBottom = 0
                    setTextColor(accentColor)
                    backgroundTintList = ColorStateList.valueOf(0)
                    setPaddingRelative(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8))
                }
                val positive = MaterialButton(context, null).apply {
                    setText(confirmLabelRes)
                    isAllCaps = false
                    minHeight = dp(context, 40)
                    elevation = 0f
                    stateListAnimator = null
                    insetTop = 0
                    insetBottom = 0
                    setTextColor(onAccentColor)
                    backgroundTintList = ColorStateList.valueOf(accentColor)
                    setPaddingRelative(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8))
                }
                buttonRow.addView(negative, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                buttonRow.addView(positive, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginStart = dp(context, 8) })
                container.addView(buttonRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                cancelButton = negative
                confirmButton = positive
            }
            val dialogBuilder = MaterialAlertDialogBuilder(context)
            dialogBuilder.setView(container)
            // Without inline buttons, the dialog's own positive button passes selectedState to
            // onConfirm. The negative button has no listener, so the dialog only dismisses.
            if (!useInlineButtons) {
                dialogBuilder.setPositiveButton(confirmLabelRes) { _, _ -> onConfirm(selectedState) }
                dialogBuilder.setNegativeButton(2131952049, null)
            }
            // The dialog is created before the inline buttons get their listeners, so both find it
            // in dialogRef when clicked.
            dialogRef.element = dialogBuilder.create()
            cancelButton?.setOnClickListener(DismissClickListener(dialogRef, 2))
            confirmButton?.setOnClickListener(ConfirmClickListener(onConfirm, selectedState, dialogRef, 0))
            // The show listener gets the inline-button choice, the items and a 0.94 width factor.
            dialogRef.element.setOnShowListener(OptionsDialogShowListener(useInlineButtons, items, dialogRef, context, 0.94f))
            dialogRef.element.show()
        }

        @JvmStatic
        fun createFontTempFile(parent: Context): File? {
            val cacheDir: File = parent.getCacheDir() ?: return null
            val prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-"
            var index = 0
            while (index < 100) {
                val file = File(cacheDir, prefix + index)
                try {
                    if (file.createNewFile()) {
                        return file
                    }
                    index++
                } catch (_: IOException) {
                    index++
                }
            }
            return null
        }

        @JvmStatic
        fun showHolderDialog(holder: AlertDialog.Builder) {
            val dialog: Dialog = holder.create()
            dialog.setOnShowListener(DialogShowListener(dialog, 0))
            dialog.show()
        }

        @JvmStatic
        fun findChildViewInTree(view: View, id: Int): View? {
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val target: View? = view.getChildAt(i).findViewById(id)
                    if (target != null) {
                        return target
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun setFontLineSpacing(textView: TextView, value: Int) {
            ArgumentChecks.checkArgumentNonnegative(value)
            val lineHeight: Int = textView.paint.getFontMetricsInt(null)
            if (value != lineHeight) {
                textView.setLineSpacing((value - lineHeight).toFloat(), 1.0f)
            }
        }

        @JvmStatic
        fun copyRawResource(destinationFile: File, resources: Resources, id: Int): Boolean {
            var inputStream: InputStream? = null
            try {
                inputStream = resources.openRawResource(id)
                return copyStreamToFile(destinationFile, inputStream!!)
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (_: IOException) {
                    }
                }
            }
        }

        @JvmStatic
        fun dialogDpToPx(dialog: AlertDialog, value: Int): Int = (value * dialog.context.resources.displayMetrics.density).toInt()

        @JvmStatic
        fun getContextElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            if (element.key == key) {
                return element
            }
            return null
        }

        @JvmStatic
        fun buildSelectionDialog(context: Context, title: CharSequence, subtitle: CharSequence?, items: ArrayList<DialogOption>, compact: Boolean, showCancel: Boolean, widthPercent: Float, hasSelection: Boolean, onOptionChosen: (Int) -> Unit): AlertDialog {
            val accentColor = ThemeColors.primaryColor(context)
            val dialogBackground = MaterialColors.getColorOrNull(context, 2130968890) ?: 0
            val cardBackground = MaterialColors.getColorOrNull(context, 2130968899) ?: dialogBackground
            val titleColor = MaterialColors.getColorOrNull(context, 2130968867) ?: Color.BLACK
            val destructiveColor = Color.rgb(186, 26, 26)
            // Compact mode tightens padding, corner radius, text and icon sizes. Every other part
            // of the layout is the same in both modes.
            val cardVerticalPadding = if (compact) 8 else 10
            val cardCornerRadiusDp = if (compact) 14 else 18
            val titleTextSize = if (compact) 15.5f else 16.25f
            val optionTextSize = if (compact) 13f else 13.5f
            val iconSizeDp = if (compact) 22 else 24

            val scrollView = ScrollView(context).apply {
                isFillViewport = false
                clipToPadding = false
                setPadding(dpToPxCompat(context, 2), 0, dpToPxCompat(context, 2), dpToPxCompat(context, if (compact) 8 else 6))
            }
            val listLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                clipToPadding = false
                setPadding(0, 0, 0, dpToPxCompat(context, if (compact) 3 else 4))
            }
            scrollView.addView(listLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val titleTextView = TextView(context).apply {
                text = title
                setTextColor(titleColor)
                textSize = 20f
                typeface = Typeface.DEFAULT_BOLD
                // The title's bottom padding shrinks to 4 dp when a subtitle follows, because the
                // subtitle then carries the 14 dp gap.
                setPadding(dpToPxCompat(context, 2), 0, dpToPxCompat(context, 2), dpToPxCompat(context, if (subtitle.isNullOrBlank()) 14 else 4))
            }
            val container = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                clipToPadding = false
                setPadding(dpToPxCompat(context, 16), dpToPxCompat(context, 20), dpToPxCompat(context, 16), dpToPxCompat(context, 0))
            }
            container.addView(titleTextView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            if (!subtitle.isNullOrBlank()) {
                val subtitleTextView = TextView(context).apply {
                    text = subtitle
                    setTextColor(ColorUtils.setAlphaComponent(titleColor, 176))
                    textSize = 13.5f
                    setPadding(dpToPxCompat(context, 2), 0, dpToPxCompat(context, 2), dpToPxCompat(context, 14))
                }
                container.addView(subtitleTextView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            container.addView(scrollView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val dialogRef = Ref.ObjectRef<AlertDialog>()
            val selectedIndexRef = Ref.IntRef().apply {
                // Starts at the first preselected item, or -1 when none is selected. With -1, no
                // card is highlighted.
                element = items.indexOfFirst { it.selected }
            }
            val cards = arrayListOf<MaterialCardView>()
            val titles = arrayListOf<TextView>()

            items.forEachIndexed { index, item ->
                val itemColor = if (item.destructive) destructiveColor else accentColor
                // Only the index held in the ref is highlighted, so if several items are flagged
                // selected, only the first one is.
                val isSelected = index == selectedIndexRef.element
                val itemCard = MaterialCardView(context, null).apply {
                    radius = dpToPxCompat(context, cardCornerRadiusDp).toFloat()
                    cardElevation = 0f
                    useCompatPadding = false
                    isClickable = true
                    isFocusable = true
                    isEnabled = true
                    alpha = 1f
                    // A selected card gets a 2 dp stroke and a faint fill in its own colour with
                    // alpha 20. Unselected cards have no stroke and the plain card background. The
                    // click listener repaints these through cards and titles.
                    strokeWidth = dpToPxCompat(context, if (isSelected) 2 else 0)
                    if (isSelected) {
                        setStrokeColor(itemColor)
                        setCardBackgroundColor(ColorUtils.setAlphaComponent(itemColor, 20))
                    } else {
                        setStrokeColor(0)
                        setCardBackgroundColor(cardBackground)
                    }
                }
                val itemRow = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dpToPxCompat(context, 12), dpToPxCompat(context, cardVerticalPadding), dpToPxCompat(context, 12), dpToPxCompat(context, cardVerticalPadding))
                }
                val iconDrawable = item.iconDrawable
                val iconRes = item.iconRes
                when {
                    iconDrawable != null -> {
                        val iconView = ImageView(context).apply { setImageDrawable(iconDrawable) }
                        itemRow.addView(iconView, LinearLayout.LayoutParams(dpToPxCompat(context, 26), dpToPxCompat(context, 26)).apply { marginEnd = dpToPxCompat(context, 12) })
                    }
                    iconRes != null -> {
                        val iconView = ImageView(context).apply {
                            setImageResource(iconRes)
                            imageTintList = ColorStateList.valueOf(itemColor)
                        }
                        itemRow.addView(iconView, LinearLayout.LayoutParams(dpToPxCompat(context, iconSizeDp), dpToPxCompat(context, iconSizeDp)).apply { marginEnd = dpToPxCompat(context, 12) })
                    }
                }
                val textColumn = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                val optionTitleView = TextView(context).apply {
                    text = item.title
                    setTextColor(if (item.destructive) destructiveColor else titleColor)
                    textSize = titleTextSize
                    if (isSelected) {
                        typeface = Typeface.DEFAULT_BOLD
                    }
                }
                // cards and titles grow in item order, so the listener can restyle the previous
                // and new choice by index.
                cards += itemCard
                titles += optionTitleView
                textColumn.addView(optionTitleView)
                item.summary?.takeIf { it.isNotBlank() }?.let { summaryText ->
                    val summaryTextView = TextView(context).apply {
                        text = summaryText
                        setTextColor(ColorUtils.setAlphaComponent(titleColor, 176))
                        textSize = optionTextSize
                        setPadding(0, dpToPxCompat(context, if (compact) 2 else 3), 0, 0)
                    }
                    textColumn.addView(summaryTextView)
                }
                itemRow.addView(textColumn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                itemCard.addView(itemRow)
                itemCard.setOnClickListener(OptionCardClickListener(item, hasSelection, selectedIndexRef, index, items, dialogRef, onOptionChosen, destructiveColor, accentColor, cards, cardBackground, titles, context))
                listLayout.addView(itemCard, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = dpToPxCompat(context, if (compact) 5 else 6)
                })
            }

            val dialogBuilder = MaterialAlertDialogBuilder(context)
            dialogBuilder.setView(container)
            dialogBuilder.setOnDismissListener(DialogDismissHandler())
            if (hasSelection) {
                // The confirm button exists only in selection mode. It reads the ref's index and
                // the items when pressed.
                dialogBuilder.setPositiveButton(2131952657, ChoiceConfirmListener(selectedIndexRef, items, onOptionChosen, 2))
            }
            if (showCancel || hasSelection) {
                dialogBuilder.setNegativeButton(2131952049, NoOpClickListener(0))
            }
            // The ref is filled before the show listener is attached and show() is called. This
            // way the show listener, the card listeners and the return value all see the same
            // dialog.
            val dialog = dialogBuilder.create()
            dialogRef.element = dialog
            dialog.setOnShowListener(ChoiceDialogShowListener(dialogRef, hasSelection, selectedIndexRef, items, context, widthPercent))
            dialogRef.element.show()
            return dialogRef.element
        }

        @JvmStatic
        fun getDynamiteClassLoader(): ClassLoader? {
            synchronized(CydevexHelpers::class.java) {
                if (cachedClassLoader == null) {
                    var currentDynamiteThread = dynamiteThread
                    var loader: ClassLoader? = null
                    if (currentDynamiteThread == null) {
                        // Without a main-thread group, no thread is found or created, and the
                        // loader stays null for this call.
                        val mainThreadGroup = Looper.getMainLooper().thread.threadGroup
                        if (mainThreadGroup == null) {
                            currentDynamiteThread = null
                        } else {
                            synchronized(Void::class.java) {
                                try {
                                    // activeGroupCount is an estimate, and enumerate fills at most
                                    // the array's length, so the array is sized to that estimate.
                                    val activeCount = mainThreadGroup.activeGroupCount()
                                    val threadGroups = arrayOfNulls<ThreadGroup>(activeCount)
                                    mainThreadGroup.enumerate(threadGroups)

                                    var dynamiteThreadGroup: ThreadGroup? = null
                                    for (index in 0 until activeCount) {
                                        if ("dynamiteLoader" == threadGroups[index]!!.name) {
                                            dynamiteThreadGroup = threadGroups[index]
                                            break
                                        }
                                    }

                                    if (dynamiteThreadGroup == null) {
                                        // If the group is missing, it is created under the main
                                        // thread's group so that later calls find it by name.
                                        dynamiteThreadGroup = ThreadGroup(mainThreadGroup, "dynamiteLoader")
                                    }

                                    val threadCount = dynamiteThreadGroup.activeCount()
                                    val threads = arrayOfNulls<Thread>(threadCount)
                                    dynamiteThreadGroup.enumerate(threads)
                                    for (threadIndex in 0 until threadCount) {
                                        if ("GmsDynamite" == threads[threadIndex]!!.name) {
                                            currentDynamiteThread = threads[threadIndex]
                                            break
                                        }
                                    }

                                    if (currentDynamiteThread == null) {
                                        // A new thread starts with a null context class loader,
                                        // which the read below then returns until something else
                                        // sets it.
                                        val newThread = DynamiteLoaderThread(dynamiteThreadGroup, "GmsDynamite")
                                        currentDynamiteThread = newThread
                                        newThread.contextClassLoader = null
                                        newThread.start()
                                    }
                                } catch (e: SecurityException) {
                                    val message = e.message
                                    Log.w("DynamiteLoaderV2CL", StringBuilder(message.toString().length + 39)
                                        .append("Failed to enumerate thread/threadgroup ")
                                        .append(message)
                                        .toString())
                                }
                            }
                        }
                        // A null result is also stored, so the next call enumerates the groups
                        // again.
                        dynamiteThread = currentDynamiteThread
                    }
                    val lockThread = currentDynamiteThread
                    if (lockThread != null) {
                        // The context class loader is read while holding the thread's own monitor.
                        synchronized(lockThread) {
                            try {
                                loader = dynamiteThread!!.contextClassLoader
                            } catch (e: SecurityException) {
                                val message = e.message
                                Log.w("DynamiteLoaderV2CL", StringBuilder(message.toString().length + 41)
                                    .append("Failed to get thread context classloader ")
                                    .append(message)
                                    .toString())
                            }
                        }
                    }
                    // A null loader is cached as null, so the next call repeats only the read from
                    // the remembered thread.
                    cachedClassLoader = loader
                }
                return cachedClassLoader
            }
        }

        @JvmStatic
        fun styleDialogButton(dialog: AlertDialog, button: Button) {
            button.isAllCaps = false
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            val horizontal = dialogDpToPx(dialog, 16)
            val vertical = dialogDpToPx(dialog, 10)
            button.setPaddingRelative(horizontal, vertical, horizontal, vertical)
            button.minHeight = dialogDpToPx(dialog, 40)
            runCatching { button.setTextAppearance(2132017844) }
        }

        @JvmStatic
        fun styleDialogButtons(dialog: AlertDialog) {
            val context = dialog.context
            val accentColor = ThemeColors.primaryColor(context)
            val onAccentColor = if (ColorUtils.calculateLuminance(accentColor) > 0.5) Color.BLACK else Color.WHITE
            // Each of the three buttons may be null
            // and is then skipped.
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            val neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            if (positiveButton != null) {
                styleDialogButton(dialog, positiveButton)
                positiveButton.setTextColor(onAccentColor)
                positiveButton.backgroundTintList = ColorStateList.valueOf(accentColor)
            }
            for (button in listOfNotNull(negativeButton, neutralButton)) {
                styleDialogButton(dialog, button)
                button.setTextColor(accentColor)
                button.backgroundTintList = null
                runCatching { button.setBackgroundColor(0) }
            }
            val spacing = dialogDpToPx(dialog, 8)
            // Visible buttons are taken in the order neutral, negative, positive. The first gets
            // no start margin and each later one gets 8 dp, provided its layout params support
            // margins.
            val visibleButtons = listOfNotNull(neutralButton, negativeButton, positiveButton).filter { it.visibility == View.VISIBLE }
            visibleButtons.forEachIndexed { index, button ->
                val layoutParams = button.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.marginStart = if (index == 0) 0 else spacing
                    button.layoutParams = layoutParams
                }
            }
            // Styling the window is best-effort, and its failures are ignored.
            runCatching { DialogWindowStyler.style(dialog) }
        }

        @JvmStatic
        fun styleDestructiveDialog(dialog: AlertDialog) {
            styleDialogButtons(dialog)
            val destructiveColor = Color.rgb(186, 26, 26)
            val onDestructiveColor = if (ColorUtils.calculateLuminance(destructiveColor) > 0.5) Color.BLACK else Color.WHITE
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            if (positiveButton != null) {
                positiveButton.setTextColor(onDestructiveColor)
                positiveButton.backgroundTintList = ColorStateList.valueOf(destructiveColor)
            }
        }

        @JvmStatic
        fun showStyledDialog(builder: AlertDialog.Builder): AlertDialog {
            val dialog = builder.create()
            dialog.setOnShowListener(DialogShowListener(dialog, 2))
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun styleToggleButtons(context: Context, buttons: List<MaterialButton>, checkedId: Int) {
            val accentColor = ThemeColors.primaryColor(context)
            // Unlike the dialogs, contrast here is chosen by MaterialColors.isColorLight rather
            // than a luminance threshold.
            val onAccentColor = if (MaterialColors.isColorLight(accentColor)) Color.BLACK else Color.WHITE
            val strokeWidth = dpToPx(context, 1)
            val cornerRadius = dpToPx(context, 4)
            for (button in buttons) {
                val checked = button.id == checkedId
                button.minWidth = 0
                button.minimumWidth = 0
                val minHeight = dpToPx(context, 48)
                button.minHeight = minHeight
                button.minimumHeight = minHeight
                button.insetTop = 0
                button.insetBottom = 0
                button.cornerRadius = cornerRadius
                val shapeBuilder = button.shapeAppearanceModel.toBuilder()
                shapeBuilder.setAllCornerSizes(cornerRadius.toFloat())
                button.shapeAppearanceModel = shapeBuilder.build()
                button.isActivated = checked
                button.backgroundTintList = ColorStateList.valueOf(if (checked) accentColor else 0)
                button.strokeColor = ColorStateList.valueOf(accentColor)
                button.strokeWidth = strokeWidth
                button.setTextColor(if (checked) onAccentColor else accentColor)
                button.iconTint = ColorStateList.valueOf(if (checked) onAccentColor else accentColor)
                button.rippleColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(accentColor, 53))
                button.alpha = if (checked) 1.0f else 0.62f
                button.jumpDrawablesToCurrentState()
            }
        }

        @JvmStatic
        fun checkNoOverflow(condition: Boolean, methodName: String, a: Long, b: Long) {
            if (!condition) {
                throw ArithmeticException("overflow: $methodName($a, $b)")
            }
        }

        @JvmStatic
        fun clampFloat(value: Float, min: Float, max: Float): Float {
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @JvmStatic
        fun clampInt(value: Int, min: Int, max: Int): Int {
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @JvmStatic
        fun showSingleChoiceDialog(context: Context, title: CharSequence, items: ArrayList<DialogOption>, showCancel: Boolean, onOptionChosen: (Int) -> Unit, flags: Int) {
            // Bit 0x10 set means the cancel button falls back to being shown.
            val cancelable = if ((flags and 0x10) != 0) true else showCancel
            // Selection mode, with its confirm button, turns on as soon as any item is
            // preselected.
            val hasSelection = items.any { it.selected }
            buildSelectionDialog(context, title, null, items, false, cancelable, 0.94f, hasSelection, onOptionChosen)
        }

        @JvmStatic
        fun buildSelectedTitle(selectedState: BooleanArray, title: String, context: Context): CharSequence {
            val selectedCount = selectedState.count { it }
            if (selectedCount <= 0) {
                return title
            }
            val pluralText = context.resources.getQuantityString(2131820553, selectedCount, selectedCount)
            return "$title \u00b7 $pluralText"
        }

        @JvmStatic
        fun updateCardState(cards: ArrayList<MaterialCardView>, checkBoxes: ArrayList<CheckBox>, items: List<DialogOption>, destructiveColor: Int, accentColor: Int, selectedState: BooleanArray, cardBackground: Int, context: Context, index: Int) {
            val card = cards.getOrNull(index) ?: return
            val checkBox = checkBoxes.getOrNull(index) ?: return
            val itemColor = if (items[index].destructive) destructiveColor else accentColor
            val isSelected = selectedState[index]
            checkBox.isChecked = isSelected
            // Selected cards use the same stroke width, colour and tinted fill that
            // buildSelectionDialog gives its highlighted option.
            card.strokeWidth = dp(context, if (isSelected) 2 else 0)
            card.setStrokeColor(if (isSelected) itemColor else 0)
            card.setCardBackgroundColor(if (isSelected) ColorUtils.setAlphaComponent(itemColor, 20) else cardBackground)
        }

        @JvmStatic
        fun getDrawableCompat(context: Context, id: Int): Drawable? {
            return AppCompatResources.getDrawable(context, id)
        }

        @JvmStatic
        fun dpToPxCompat(context: Context, value: Int): Int {
            return (value * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        @JvmStatic
        fun requireBundle(bundle: Bundle, key: String): Bundle {
            return bundle.getBundle(key)
                ?: throw IllegalArgumentException("No valid saved state was found for the key '$key'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly.")
        }
    }

    abstract fun getThemedContext(): Context

    /**
     * Reads a float from target, and setValue below writes one. Subclasses define what target
     * holds.
     */
    abstract fun getValue(target: Any?): Float

    /**
     * By default there is no expanded action view to collapse, so the call reports false.
     */
    open fun collapseActionView(): Boolean {
        return false
    }

    abstract fun isShowing(): Boolean

    abstract fun wrapTransformationMethod(method: TransformationMethod?): TransformationMethod?

    open fun onMenuUpdated(menu: MenuHolder) {}

    abstract fun hide()

    open fun onDestroy() {}

    abstract fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean

    /**
     * By default, menu key events are not consumed.
     */
    open fun onMenuKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    open fun requestFocus(): Boolean {
        return false
    }

    abstract fun setAllCaps(allCaps: Boolean)

    abstract fun setEnabled(enabled: Boolean)

    abstract fun setDefaultDisplayHomeAsUpEnabled(enabled: Boolean)

    /**
     * An empty override of HelperBase.begin; subclasses may add work here.
     */
    override fun begin() {}

    abstract fun setDisplayHomeAsUpEnabled(enabled: Boolean)

    /**
     * An empty override of HelperBase.end, paired with begin.
     */
    override fun end() {}

    abstract fun setShowHideAnimationEnabled(enabled: Boolean)

    abstract fun setTitleText(text: String)

    abstract fun setSubtitleText(text: String)

    abstract fun setValue(target: Any?, value: Float)

    open fun closeOptionsMenu(): Boolean {
        return false
    }

    abstract fun setWindowTitle(title: CharSequence)

    abstract fun isEnabled(): Boolean

    abstract fun dispatchMenuVisibilityChanged(visible: Boolean)

    abstract fun getDisplayOptions(): Int

    /**
     * Subclasses return the filter array to use, built from the filters passed in.
     */
    abstract fun getFilters(filters: Array<InputFilter>): Array<InputFilter>

    /**
     * By default, no action mode is started and null is returned.
     */
    open fun startActionMode(callback: k3_2): ActionModeHandle? {
        return null
    }
}
