package app.cydevex.support

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.cydevex.mode.ScheduleTimer
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers as ProfileStore
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.ui.MainActivity

/**
 * The persistent status notification (id 9002, channel `cydevex_status`): protection state, profile
 * and app count, and the countdown of a temporary switch.
 */
object StatusNotifications {
    @JvmStatic
    fun setStatusNotificationEnabled(context: Context, enabled: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_persistent_status_notification", enabled).apply()
        updateStatusNotification(context)
    }

    @JvmStatic
    fun updateStatusNotification(context: Context) {
        val ctx = context.applicationContext
        val nm = NotificationManagerCompat.from(ctx)
        // With the preference off, any posted status notification is removed and nothing else
        // runs.
        if (!PreferenceManager.getDefaultSharedPreferences(ctx)
                                .getBoolean("pref_persistent_status_notification", false)
        ) {
            nm.cancel(null, 9002)
            return
        }

        // On API 33 and later without the notification permission, or whenever notifications
        // are turned off, the notification is removed instead of posted.
        val shouldCancel = if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(
                ctx,
                "android.permission.POST_NOTIFICATIONS"
            ) != 0) {
            true
        } else {
            !nm.areNotificationsEnabled()
        }

        if (shouldCancel) {
            nm.cancel(null, 9002)
            return
        }

        // Without the system service, nothing is posted.
        val systemNotificationManager = ctx.getSystemService(NotificationManager::class.java) ?: return

        val channelId = "cydevex_status"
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
        // The channel is created on every call. For an existing id Android only updates the
        // name and description, so the importance and sound settings here apply only on first
        // creation.
        systemNotificationManager.createNotificationChannel(channel)

        val effectiveEnabled = SwitchModeManager.isEffectivelyEnabled(ctx)
        val tempDisableRemaining = SwitchModeManager.tempDisableRemainingMs(ctx)
        val tempEnableRemaining = SwitchModeManager.tempEnableRemainingMs(ctx)
        // The larger of the two remaining times drives the countdown.
        val remainingTimer = maxOf(tempDisableRemaining, tempEnableRemaining)
        val hasTempDisable = tempDisableRemaining > 0
        val hasTempEnable = tempEnableRemaining > 0

        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val rawDetailMode =
                prefs.getString(
                        "pref_persistent_status_notification_detail_mode",
                        "full",
                ) ?: "full"
        // Unknown stored values fall back to "full".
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
        // Only "full" and "app_count" read the active profile and its app count.
        val showProfileInfo = detailMode == "full" || detailMode == "app_count"
        val activeProfile = if (showProfileInfo) ProfileStore.getCurrentProfile(ctx) ?: "" else ""
        val listCount =
                if (showProfileInfo) {
                    // A blank profile counts zero apps.
                    if (activeProfile.isBlank()) 0 else ProfileStore.getProfileApps(ctx, activeProfile).size
                } else {
                    0
                }
        val listSummary =
            if (showProfileInfo) {
                val isAllow = activeProfile.isNotBlank() && ParcelUtils.isAllowSelectedMode(ctx, activeProfile)
                // Allow mode picks between two plural resources. The count is passed both as
                // the quantity and as the format argument.
                val quantityRes = if (isAllow) 2131820575 else 2131820576
                ctx.resources.getQuantityString(quantityRes, listCount, listCount)
            } else {
                ""
            }

        val launchIntent = Intent(ctx, MainActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP) }
        val contentPendingIntent = PendingIntent.getActivity(ctx, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val manageIntent = Intent().setClassName(ctx, MANAGE_PROFILES).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP) }
        val managePendingIntent = PendingIntent.getActivity(ctx, 1, manageIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val builder =
                NotificationCompat.Builder(ctx, channelId).apply {
                    setSmallIcon(if (effectiveEnabled) 2131230939 else 2131230940)

                    setContentTitle(
                                    ctx.getString(
                                            when {
                                                // The title follows this precedence: temporary
                                                // disable, then temporary enable, then the plain
                                                // enabled state.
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
                    setOngoing(true)
                    setAutoCancel(false)
                    setOnlyAlertOnce(true)
                    setShowWhen(false)
                    setDefaults(0)
                    setPriority(NotificationCompat.PRIORITY_LOW)
                }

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

        val shouldShowActiveTimer = effectiveEnabled && (detailMode == "active_time" || detailMode == "full")
        if (remainingTimer > 0) {
            // For a countdown, when is set to now plus the remaining time: 90000 ms left shows
            // 1:30 counting down.
            builder.setWhen(System.currentTimeMillis() + remainingTimer)
            builder.setUsesChronometer(true)
            builder.setChronometerCountDown(true)
            builder.setShowWhen(true)
        } else if (shouldShowActiveTimer) {
            val currentEnabled = SwitchModeManager.isEffectivelyEnabled(ctx)
            // The schedule is updated before its start is read, so the value reflects the
            // current enabled state.
            ScheduleTimer.updateSchedule(ctx, currentEnabled)
            val scheduleRemaining = ScheduleTimer.activeSinceMs(ctx)
            // The value is used as a past wall-clock time. Only values from 1 to now make the
            // chronometer count up from it, and any other value hides the time.
            if (scheduleRemaining >= 1 && scheduleRemaining <= System.currentTimeMillis()) {
                builder.setWhen(scheduleRemaining)
                builder.setUsesChronometer(true)
                builder.setChronometerCountDown(false)
                builder.setShowWhen(true)
            } else {
                builder.setShowWhen(false)
            }
        } else {
            builder.setShowWhen(false)
        }

        try {
            // A SecurityException while posting removes notification 9002 instead of
            // propagating.
            nm.notify(9002, builder.build())
        } catch (_: SecurityException) {
            nm.cancel(null, 9002)
        }
    }

    private const val MANAGE_PROFILES = "at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity"
}
