package app.applock

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import at.solmerel.cydevex.lite.feature.settings.AppLockActivity
import java.lang.ref.WeakReference
import security.AppLockPrefs

/**
 * Shows the lock screen over any of the app's screens while the app lock is on and the app has
 * not been unlocked (register on the Application).
 */
object AppLockGate : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        if (activity is AppLockActivity) return
        AppLockState.activityRef = WeakReference(activity)
        if (!AppLockPrefs.isAppLockActive(activity) || AppLockState.unlocked.get()) return
        if (AppLockState.unlockPending.compareAndSet(false, true)) {
            activity.startActivity(Intent(activity, AppLockActivity::class.java))
        }
    }

    /** Locks the app again (App Lock log out). */
    @JvmStatic
    fun lock() {
        AppLockState.unlocked.set(false)
        AppLockState.unlockPending.set(false)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
