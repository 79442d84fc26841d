package access

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/** Notification and system-protection states the support report shows. */
object ChannelHelpers {
    fun isNotificationChannelAllowed(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Android 16's Advanced Protection; false before API 36, where it doesn't exist. */
    fun isAdvancedProtectionEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < 36) return false
        return runCatching {
            val manager = context.getSystemService("advanced_protection") ?: return false
            manager.javaClass.getMethod("isAdvancedProtectionEnabled").invoke(manager) as Boolean
        }.getOrDefault(false)
    }
}
