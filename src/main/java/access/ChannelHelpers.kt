/*
 * Two one-line checks that only delegate: the notification state comes from
 * NotificationManagerCompat and the advanced-protection state from DeviceUtils.
 */
package access

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import util.DeviceUtils

/** Notification and system-protection states the support report shows. */
object ChannelHelpers {
    /**
     * Reads the app-wide notification switch, not the state of any single channel.
     */
    fun isNotificationChannelAllowed(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun isAdvancedProtectionEnabled(context: Context): Boolean = DeviceUtils.isAdvancedProtectionEnabled(context)
}
