/*
 * Keeps the app-lock state in process-wide static fields: an unlocked flag, a pending-unlock flag,
 * a failed-attempt counter and a weak reference to an activity. unlock() logs a success entry and
 * then sets both flags together.
 */
package app.applock;

import android.app.Activity;

import app.cydevex.mode.CydevexPrefs;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppLockState {

    public static final AtomicBoolean unlocked    = new AtomicBoolean(false);
    public static final AtomicBoolean unlockPending = new AtomicBoolean(false);
    public static int failedAttempts = 0;
    public static volatile WeakReference<Activity> activityRef;

    public static void unlock() {
        WeakReference<Activity> ref = AppLockState.activityRef;
        // Logging needs a live activity and is skipped when none is held, but both flags are set
        // in either case.
        if (ref != null) {
            Activity activity = ref.get();
            if (activity != null) {
                CydevexPrefs.INSTANCE.appendLog(activity, "AppLock", "Unlock success method=pin_or_biometric", null);
            }
        }

        AppLockState.unlocked.set(true);
        AppLockState.unlockPending.set(false);
    }

}
