/*
 * Keeps the NFC writer screen subscribed to the enabled-state flow only while it is at least
 * started, forwarding each emission to ActionContinuation type 0.
 */
package app.support

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import kotlinx.coroutines.CoroutineScope

class ActivityLifecycleLambda(private val activity: NfcWriterActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // repeatOnLifecycle cancels the collection when the activity stops and starts it again on
        // the next start.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The state flow never completes; collection only ends on cancellation
            SwitchModeManager.enabledState.collect(ActionContinuation(activity, 0))
        }
    }
}
