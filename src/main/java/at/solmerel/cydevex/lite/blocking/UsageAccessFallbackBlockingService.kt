/*
 * Runs blocking as a foreground service with its own handler thread. Each start removes any queued
 * scan before posting the scan task, so repeated starts don't stack passes. A pass reads the last
 * ten seconds of usage events, takes the latest activity resume, and acts only on a resume newer
 * than the last one handled. It then decides blocking from the profile's mode and lists, starts
 * the block screen, and records the attempt. onDestroy drops queued work, quits the thread and
 * stores running as false in the usage_access_fallback_runtime prefs.
 */
package at.solmerel.cydevex.lite.blocking

import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import androidx.core.content.edit
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.SwitchModeManager
import app.cydevex.support.CydevexHelpers as BlockerHelpers
import app.cydevex.util.CydevexHelpers
import app.dispatch.DelayedAction
import app.profiles.util.CydevexUtils
import app.util.ParcelUtils
import apps.getUsageLimitMinutes
import apps.isPackageHidden
import at.solmerel.cydevex.lite.R
import sessions.getSessionLimit

/**
 * Limited blocking without the accessibility service: every 900 ms (DelayedAction 0 on [worker])
 * the last app brought to the foreground is read from the usage events, and an app that the
 * current profile blocks outright gets the block screen. Usage limits need the accessibility
 * service and are not enforced here.
 */
class UsageAccessFallbackBlockingService : Service() {
    @Volatile var lastAccessCheck = 0L
    private val thread = HandlerThread("usage-access-fallback")
    lateinit var worker: Handler
        private set
    /**
     * One DelayedAction instance is kept in a field because removeCallbacks only removes this
     * exact object.
     */
    private val scanTask = DelayedAction(this, 0)
    // Time of the last foreground event acted on, so one app open gives one block.
    private var lastHandledEventMs = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The thread has to be started before its looper is read for worker, and onStartCommand
        // posts to worker, so this order must hold.
        thread.start()
        worker = Handler(thread.looper)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startOngoingForeground(CHANNEL_ID, R.string.fallback_channel, R.string.fallback_title, R.string.fallback_text, NOTIFICATION_ID)
        worker.removeCallbacks(scanTask)
        worker.post(scanTask)
        return START_STICKY
    }

    override fun onDestroy() {
        // Passing null removes every callback and message, including a pending scan, before the
        // looper quits.
        worker.removeCallbacksAndMessages(null)
        thread.quitSafely()
        applicationContext.getSharedPreferences("usage_access_fallback_runtime", Context.MODE_PRIVATE)
            .edit { putBoolean("running", false) }
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "usage_access_fallback"
        private const val NOTIFICATION_ID = 9005
        /**
         * Each pass reads usage events from the 10 000 ms before now.
         */
        private const val LOOKBACK_MS = 10_000L

        /** One pass: blocks the app in front if the current profile blocks it outright. */
        @JvmStatic
        fun scanForegroundApp(service: UsageAccessFallbackBlockingService) {
            val now = System.currentTimeMillis()
            val usm = service.getSystemService(UsageStatsManager::class.java) ?: return
            val events = usm.queryEvents(now - LOOKBACK_MS, now)
            // getNextEvent refills this single Event object for each entry, so nothing is
            // allocated per event.
            val event = UsageEvents.Event()
            var pkg: String? = null
            var eventMs = 0L
            while (events.hasNextEvent()) {
                events.getNextEvent(event)
                // Only a strictly later resume replaces the pick. With resumes at 100 and 250, the
                // app resumed at 250 wins, and on equal timestamps the first one seen stays.
                if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED && event.timeStamp > eventMs) {
                    pkg = event.packageName
                    eventMs = event.timeStamp
                }
            }
            // A pass does nothing when no resume is in the window, or when the newest resume is at
            // or before the last handled one. For example, with the last handled at 250 and the
            // newest at 250, nothing happens, so one resume gives at most one block.
            if (pkg == null || eventMs <= service.lastHandledEventMs) return
            // The resume is marked handled before the checks below run, so a resume skipped for
            // any of those reasons is never looked at again.
            service.lastHandledEventMs = eventMs
            if (pkg == service.packageName || isPackageHidden(service, pkg)) return
            if (!SwitchModeManager.computeEffectiveEnabled(service) || CydevexHelpers.isEmergencyBypassActive(service)) return
            val allowedUntil = service.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getLong("temp_allow_$pkg", 0L)
            if (allowedUntil > now) return
            val profile = CydevexHelpers.getCurrentProfile(service).orEmpty().ifBlank { "Default" }
            // In allow-selected mode, a launcher app not on the allowed list is blocked, and
            // packages outside the launcher never are. Otherwise, the app must be on the blocked
            // list with no usage, session or attempt limit above zero. An app with any such limit
            // is not blocked here.
            val blocked = if (ParcelUtils.isAllowSelectedMode(service, profile)) {
                pkg in CydevexHelpers.getLauncherPackageNames(service) && pkg !in CydevexHelpers.getAllowedApps(service, profile)
            } else {
                pkg in CydevexHelpers.getBlockedApps(service, profile) &&
                    getUsageLimitMinutes(service, profile, pkg) <= 0 &&
                    getSessionLimit(service, profile, pkg) <= 0 &&
                    CydevexUtils.getAttemptLimit(service, profile, pkg) <= 0
            }
            if (!blocked) return
            // The label falls back to the package name when the lookup throws.
            val label = runCatching {
                service.packageManager.getApplicationLabel(service.packageManager.getApplicationInfo(pkg, 0)).toString()
            }.getOrDefault(pkg)
            BlockerHelpers.startBlockerActivity(service, pkg, label)
            CydevexPrefs.recordBlockedAttempt(service, pkg)
            CydevexPrefs.incrementBlockedCount(service, pkg)
            CydevexPrefs.appendLog(service, "Blocking", "[fallback_block] pkg=$pkg profile=$profile")
        }
    }
}
