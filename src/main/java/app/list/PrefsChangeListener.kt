/*
 * Reacts to shared-preference changes for three hosts chosen by mode: the main activity, the
 * notification blocker service, and the activity history screen. Each branch casts host to the
 * type it expects, so pairing a mode with the wrong host throws ClassCastException. It then
 * filters keys by exact name or prefix and reloads data, flags a refresh, updates cached service
 * fields, or schedules a UI task.
 */
package app.list

import android.content.ContextWrapper
import android.content.SharedPreferences
import app.task2.TaskRunnable
import at.solmerel.cydevex.lite.blocking.NotificationBlockerService
import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity
import at.solmerel.cydevex.lite.ui.MainActivity

class PrefsChangeListener(
    @JvmField val host: ContextWrapper,
    @JvmField val mode: Int,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(
        prefs: SharedPreferences,
        key: String?,
    ) {
        when (mode) {
            0 -> {
                if (key.isNullOrBlank()) return
                val isLimitReachedChange = key.startsWith("limit_reached_")
                val isOpenCountChange = key.startsWith("open_count_")
                val isBlockedAppsChange = key.startsWith("blocked_apps_")
                // Changes to blocked apps or to any per-app limit reload the list. Limit-reached
                // or open-count changes only rebind every row with REFRESH_PAYLOAD; an empty
                // adapter is skipped.
                val isCoreStateChange =
                    isBlockedAppsChange ||
                        key.startsWith("usage_limit_min__") ||
                        key.startsWith("attempt_limit__") ||
                        key.startsWith("session_limit_min__")
                val activity = host as MainActivity
                if (isCoreStateChange) {
                    activity.reloadBlockedApps()
                } else if (isLimitReachedChange || isOpenCountChange) {
                    val count = activity.blockedAdapter.itemCount
                    if (count > 0) activity.blockedAdapter.notifyItemRangeChanged(0, count, MainActivity.REFRESH_PAYLOAD)
                }
            }
            1 -> {
                val svc = host as NotificationBlockerService
                // A null or blank key, such as the null Android sends when preferences are
                // cleared, marks the service for a full refresh.
                if (key.isNullOrBlank()) {
                    svc.needsRefresh = true
                    return
                }
                when {
                    key == "block_notifications_enabled" ->
                        svc.blockNotifications = svc.prefs().getBoolean("block_notifications_enabled", true)

                    key == "current_profile" ->
                        svc.needsRefresh = true

                    key.startsWith("blocked_apps_") ->
                        svc.needsRefresh = true

                    // For example, key temp_allow_pkg.a with stored value 5000 maps pkg.a to 5000,
                    // while a stored 0 or a missing value removes pkg.a. Both updates run while
                    // holding tempAllow's monitor.
                    key.startsWith("temp_allow_") -> {
                        val pkg = key.removePrefix("temp_allow_")
                        val until = svc.prefs().getLong(key, 0L)
                        synchronized(svc.tempAllow) {
                            if (until > 0L) svc.tempAllow[pkg] = until else svc.tempAllow.remove(pkg)
                        }
                    }
                }
            }
            else -> {
                val activity = host as ActivityHistoryActivity
                // Any matching key, whether the change_version or lines keys or a day_ prefix,
                // schedules task 11 through runOnUiThread so it runs on the main thread.
                if (key == "change_version" || key == "lines" || (key != null && key.startsWith("day_"))) {
                    activity.runOnUiThread(TaskRunnable(activity, 11))
                }
            }
        }
    }
}
