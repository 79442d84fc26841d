/*
 * Runs deferred work on PermissionsActivity: action 0 fades the permission status button to full
 * opacity over 140 ms, and any other action refreshes the permission state while the activity is
 * alive.
 */
package app.handlers

import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity

class PermissionsRunnable(
    val activity: PermissionsActivity,
    val action: Int
) : java.lang.Runnable {
    override fun run() {
        when (action) {
            0 -> activity.permissionStatusButton.animate().alpha(1.0f).setDuration(140L).start()
            else -> {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.refreshPermissionState(false)
                }
            }
        }
    }
}
