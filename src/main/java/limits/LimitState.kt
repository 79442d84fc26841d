package limits

import android.app.NotificationManager
import android.content.Context
import notifications.LIMIT_REACHED_CHANNEL

/** Withdraws the limit-reached notifications that are still shown; today's flags stay. */
fun clearLimitReachedState(context: Context) {
    val manager = context.getSystemService(NotificationManager::class.java) ?: return
    manager.activeNotifications
        .filter { it.notification.channelId == LIMIT_REACHED_CHANNEL }
        .forEach { manager.cancel(it.tag, it.id) }
}
