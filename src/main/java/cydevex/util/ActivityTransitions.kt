package cydevex.util

import android.app.Activity

/** The transition of a screen that closes: a short fade. */
object ActivityTransitions {
    @Suppress("DEPRECATION")
    fun overrideExitTransition(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
