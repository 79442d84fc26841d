package app.support

import androidx.lifecycle.V_2
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import kotlinx.coroutines.CoroutineScope

class ActivityLifecycleLambda(private val activity: NfcWriterActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Every enabledState emission, whatever its value, posts a UI task on the activity's UI
        // thread.
        V_2.h(activity) {
            // The state flow never completes; collection only ends on cancellation
            SwitchModeManager.enabledState.collect(ActionContinuation(activity, 0))
        }
    }
}
