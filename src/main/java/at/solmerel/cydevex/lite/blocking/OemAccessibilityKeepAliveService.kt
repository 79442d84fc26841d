package at.solmerel.cydevex.lite.blocking

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import at.solmerel.cydevex.lite.R

/**
 * Foreground service that keeps the app's process alive on vivo / iQOO devices, whose battery
 * management otherwise stops the accessibility service. Started and stopped by
 * CydevexHelpers.syncOemAccessibilityKeepAlive.
 */
class OemAccessibilityKeepAliveService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startOngoingForeground(CHANNEL_ID, R.string.oem_keep_alive_channel, R.string.oem_keep_alive_title, R.string.oem_keep_alive_text, NOTIFICATION_ID)
        return START_STICKY
    }

    companion object {
        const val CHANNEL_ID = "oem_accessibility_keep_alive"
        const val NOTIFICATION_ID = 9003
    }
}

/** Starts the service in the foreground under its ongoing notification, on a channel of minimum importance. */
internal fun Service.startOngoingForeground(channelId: String, channelName: Int, title: Int, text: Int, notificationId: Int) {
    getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel(channelId, getString(channelName), NotificationManager.IMPORTANCE_MIN)
    )
    val notification = NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.drawable.ic_lock)
        .setContentTitle(getString(title))
        .setContentText(getString(text))
        .setOngoing(true)
        .build()
    startForeground(notificationId, notification)
}
