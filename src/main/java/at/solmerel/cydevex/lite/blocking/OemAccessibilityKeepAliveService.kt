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
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.oem_keep_alive_channel), NotificationManager.IMPORTANCE_MIN)
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_lock)
            .setContentTitle(getString(R.string.oem_keep_alive_title))
            .setContentText(getString(R.string.oem_keep_alive_text))
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        return START_STICKY
    }

    companion object {
        const val CHANNEL_ID = "oem_accessibility_keep_alive"
        const val NOTIFICATION_ID = 9003
    }
}
