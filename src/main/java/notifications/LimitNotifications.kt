/*
 * Builds the limit-reached text for an app and posts a notification only when a profile and app
 * are first reported on a day and posting is allowed. Every call marks the limit reached and
 * returns the text.
 */
package notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.cydevex.helpers.CydevexHelpers
import apps.getUsageLimitMinutes
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.blocking.CydevexAccessibilityService

const val LIMIT_REACHED_CHANNEL = "limit_reached"

/**
 * The daily usage limit of [pkg] in [profile] is used up: marks it reached for today and, the
 * first time today, posts the limit-reached notification. Returns the notification text.
 */
fun formatLimitReachedBody(service: CydevexAccessibilityService, profile: String, pkg: String): String {
    // An app that is not installed or has no readable label falls back to its package name.
    val label = runCatching {
        service.packageManager.getApplicationLabel(service.packageManager.getApplicationInfo(pkg, 0)).toString()
    }.getOrDefault(pkg)
    val body = service.getString(R.string.limit_reached_body, label, getUsageLimitMinutes(service, profile, pkg))
    val key = CydevexHelpers.limitReachedKey(CydevexHelpers.todayKey(), profile, pkg)
    // The flag under today's key is read before markLimitReached runs, so this check sees the
    // state from before this call.
    val firstToday = !service.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean(key, false)
    CydevexHelpers.markLimitReached(service, profile, pkg)
    // Below Android 13 posting needs no runtime permission; from 13 on, POST_NOTIFICATIONS must be
    // granted.
    val allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        service.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    if (firstToday && allowed) {
        // Creating a channel whose id already exists does not add a second one, so this can run
        // before each post.
        service.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(LIMIT_REACHED_CHANNEL, service.getString(R.string.limit_reached_channel), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val notification = NotificationCompat.Builder(service, LIMIT_REACHED_CHANNEL)
            .setSmallIcon(R.drawable.ic_clock)
            .setContentTitle(service.getString(R.string.limit_reached_title))
            .setContentText(body)
            .setAutoCancel(true)
            .build()
        // The tag profile/pkg with one shared id keeps a separate notification for each profile
        // and app, which clearLimitReachedState cancels by tag and id.
        NotificationManagerCompat.from(service).notify("$profile/$pkg", LIMIT_REACHED_NOTIFICATION_ID, notification)
    }
    return body
}

const val LIMIT_REACHED_NOTIFICATION_ID = 9004
