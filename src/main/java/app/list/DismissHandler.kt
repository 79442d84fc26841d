/*
 * Resets screen state when a dialog closes, with kind choosing which target is cast and what gets
 * reset. Kind 0 drops every pending callback and message on a Handler, and kind 1 rebuilds the
 * current onboarding page. The other kinds clear a dialog, load or range flag on a usage screen.
 */
package app.list

import android.content.DialogInterface
import android.os.Handler
import app.usage2.RangePreset
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeActivity
import at.solmerel.cydevex.lite.feature.usage.AppLaunchesActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageActivity
import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlocksActivity

class DismissHandler(
    private val target: Any,
    private val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
        when (kind) {
            0 -> (target as Handler).removeCallbacksAndMessages(null)
            1 -> {
                val activity = target as OnboardingActivity
                // Clamps the current page index into the page list's bounds before it is used for
                // the rebuild.
                val page = activity.currentPageIndex().coerceIn(0, activity.pages.lastIndex)
                OnboardingActivity.buildPages(activity, activity.pages.getOrNull(page), page, true)
            }
            2 -> (target as ActiveTimeActivity).rangeDialogShowing = false
            3 -> (target as AppLaunchesActivity).rangeDialogShowing = false
            4 -> (target as AppUsageActivity).hasLoaded = false
            5 -> {
                val activity = target as MostUsedAppsActivity
                activity.rangeDialogShowing = false
                // Reloads only for a preset range and only while the activity is still alive; a
                // custom range gets no reload.
                if (activity.rangePreset != RangePreset.CUSTOM && !activity.isFinishing && !activity.isDestroyed) {
                    activity.reloadData()
                }
            }
            else -> (target as ScreenUnlocksActivity).rangeChanged = false
        }
    }
}
