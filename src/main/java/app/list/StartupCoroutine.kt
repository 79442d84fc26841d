/*
 * Suspends while collecting SwitchModeManager.enabledFlowRef, handing emitted values to an
 * ActionContinuation built from the activity and 2.
 */
package app.list

import at.solmerel.cydevex.lite.ui.MainActivity
import app.cydevex.mode.SwitchModeManager
import app.support.ActionContinuation

internal class StartupCoroutine(private val activity: MainActivity) {
    suspend fun run() {
        SwitchModeManager.enabledFlowRef.collect(
            ActionContinuation(activity, 2)
        )
    }
}
