package dispatch

import android.accessibilityservice.AccessibilityService
import com.google.android.gms.internal.firebase_auth_api.k3_2

/**
 * A global action that the accessibility service held in [scheduler] (b = the service) performs
 * later: kind 0 is one of the spaced BACK presses, kind 1 the closing BACK after the uninstall
 * surface was left.
 */
class GlobalActionTask(private val scheduler: k3_2, private val kind: Int) : Runnable {
    override fun run() {
        val service = scheduler.b as AccessibilityService
        runCatching { service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK) }
    }
}
