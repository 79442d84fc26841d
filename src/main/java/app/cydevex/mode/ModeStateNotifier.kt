package app.cydevex.mode

import android.content.Context
import app.cydevex.support.CydevexHelpers

/** After the protection state changed: the active-since time and the status notification follow it. */
object ModeStateNotifier {
    @JvmStatic
    fun update(context: Context, enabled: Boolean) {
        ScheduleTimer.updateSchedule(context, enabled)
        CydevexHelpers.updateStatusNotification(context)
    }
}
