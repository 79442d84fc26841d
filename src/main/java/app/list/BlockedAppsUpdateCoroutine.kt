/*
 * Loads display entries for the blocked apps on the IO dispatcher, then, back in the calling
 * context, publishes them only if no newer load has started and the coroutine is still active. The
 * empty-state layout and the list are toggled so that only one of them shows. The adapter then
 * receives the list and the loading flag is cleared.
 */
package app.list

import at.solmerel.cydevex.lite.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal class BlockedAppsUpdateCoroutine(
    private val generation: Int,
    private val activity: MainActivity,
    private val apps: List<String>
) {
    suspend fun run() {
        val entries = withContext(Dispatchers.IO) {
            AppInfoLoaderCoroutine(apps, activity).run()
        }
        // Results of an outdated or cancelled load are dropped.
        var isActive = false
        if (generation == activity.blockedLoadGeneration) {
            val job = kotlin.coroutines.coroutineContext[Job]
            // With no Job in the context, the result is treated as active.
            isActive = job?.isActive ?: true
        }
        if (isActive) {
            if (entries.isEmpty()) {
                MainActivity.showView(
                    activity,
                    activity.layoutBlockedAppsEmpty
                )
                MainActivity.hideView(
                    activity,
                    activity.rvBlocked
                )
            } else {
                MainActivity.hideView(
                    activity,
                    activity.layoutBlockedAppsEmpty
                )
                MainActivity.showView(
                    activity,
                    activity.rvBlocked
                )
            }
            val updateAction = ViewUpdateTask(activity, 2)
            activity.blockedAdapter.submitList(entries, updateAction)
            activity.setBlockedLoading(false)
        }
    }
}
