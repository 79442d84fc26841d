/*
 * Cancels posted notifications from apps the current profile blocks and appends each one as an
 * event to the blocked inbox. On connect it registers the prefs listener, reads the notification
 * switch, and reloads every positive temp allowance. The profile and blocked set are recomputed
 * lazily, on the next posted notification after needsRefresh becomes true. A notification is left
 * alone when the switch is off, it comes from this app, protection is not effective or bypassed,
 * the app is not blocked, or its allowance is still running.
 */
package at.solmerel.cydevex.lite.blocking

import android.app.Notification
import android.content.SharedPreferences
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.cydevex.mode.BlockedNotificationEvent
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.list.PrefsChangeListener
import app.process.DeferredAction
import app.util.ParcelUtils

/**
 * Hides the notifications of the apps the current profile blocks while protection is on, and
 * keeps each one in the blocked-notification inbox (BlockedInboxActivity). PrefsChangeListener
 * mode 1 keeps the cached state below in step with cydevex_prefs.
 */
class NotificationBlockerService : NotificationListenerService() {
    /**
     * When true, profile and blockedApps may be stale. refresh clears this flag before reloading,
     * so a set that happens during a reload still causes another reload on the next notification.
     */
    @Volatile var needsRefresh = true
    @Volatile var blockNotifications = true
    /** temp_allow_<pkg> expiries (wall clock, ms) of temporarily allowed apps. */
    val tempAllow = HashMap<String, Long>()
    private val prefsLazy = lazy(DeferredAction(this, 10))
    private val prefsListener = PrefsChangeListener(this, 1)
    @Volatile private var profile = "Default"
    @Volatile private var blockedApps: Set<String> = emptySet()

    /**
     * DeferredAction 10 supplies the preferences on first use, and lazy returns that same object
     * afterwards. This is what lets register and unregister act on one instance.
     */
    fun prefs(): SharedPreferences = prefsLazy.value as SharedPreferences

    override fun onListenerConnected() {
        super.onListenerConnected()
        val prefs = prefs()
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        blockNotifications = prefs.getBoolean("block_notifications_enabled", true)
        // The map is rebuilt under its own lock, keeping only Long values above zero. For example,
        // a temp_allow_com.example key holding 5000 becomes the entry com.example to 5000.
        synchronized(tempAllow) {
            tempAllow.clear()
            for ((key, value) in prefs.all) {
                if (key.startsWith("temp_allow_") && value is Long && value > 0L) {
                    tempAllow[key.removePrefix("temp_allow_")] = value
                }
            }
        }
        // Forces the next posted notification to reload the profile and the blocked set.
        needsRefresh = true
    }

    override fun onListenerDisconnected() {
        prefs().unregisterOnSharedPreferenceChangeListener(prefsListener)
        super.onListenerDisconnected()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val pkg = sbn.packageName ?: return
        if (!blockNotifications || pkg == packageName) return
        // This is checked on every notification, not cached, so turning protection off or starting
        // an emergency bypass takes effect at once.
        if (!SwitchModeManager.computeEffectiveEnabled(this) || CydevexHelpers.isEmergencyBypassActive(this)) return
        if (needsRefresh) refresh()
        if (pkg !in blockedApps) return
        // A missing entry counts as 0, which is never in the future. An expiry of now plus 60 000
        // ms lets that app's notifications through for one minute.
        val allowedUntil = synchronized(tempAllow) { tempAllow[pkg] } ?: 0L
        if (allowedUntil > System.currentTimeMillis()) return
        // The event is built from the same StatusBarNotification object after the cancel call, so
        // its extras still supply the inbox text.
        cancelNotification(sbn.key)
        ParcelUtils.appendBlockedEvent(this, toEvent(sbn))
    }

    private fun refresh() {
        needsRefresh = false
        // A null or blank current profile is treated as Default.
        val current = CydevexHelpers.getCurrentProfile(this).orEmpty().ifBlank { "Default" }
        profile = current
        // In allow mode the profile lists the allowed apps, so no notification is blocked by list.
        blockedApps = if (ParcelUtils.isAllowSelectedMode(this, current)) emptySet()
        else CydevexHelpers.getBlockedApps(this, current)
    }

    /**
     * Copies the standard text extras into an event, using an empty string for any that are
     * missing. The post time is used when it is positive, and the current time otherwise.
     */
    private fun toEvent(sbn: StatusBarNotification): BlockedNotificationEvent {
        val extras = sbn.notification.extras
        fun text(key: String) = extras.getCharSequence(key)?.toString().orEmpty()
        return BlockedNotificationEvent(
            timeMillis = sbn.postTime.takeIf { it > 0L } ?: System.currentTimeMillis(),
            pkg = sbn.packageName,
            profile = profile,
            reason = "blocked_app",
            title = text(Notification.EXTRA_TITLE),
            text = text(Notification.EXTRA_TEXT),
            bigText = text(Notification.EXTRA_BIG_TEXT),
            subText = text(Notification.EXTRA_SUB_TEXT),
            summaryText = text(Notification.EXTRA_SUMMARY_TEXT),
            groupKey = sbn.groupKey.orEmpty(),
            category = sbn.notification.category.orEmpty(),
            channelId = sbn.notification.channelId.orEmpty(),
        )
    }

    companion object {
        /** Read by DeferredAction 10 before it opens the preferences. */
        @JvmField val initToken = Any()
    }
}
