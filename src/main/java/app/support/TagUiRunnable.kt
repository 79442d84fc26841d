package app.support

import android.app.Activity
import android.nfc.Tag
import androidx.lifecycle.lifecycleScope
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity
import kotlinx.coroutines.launch

/**
 * Hands a tag found in reader mode to the waiting screen on the UI thread (TaskDispatcher's kind 0,
 * which can't be built; see build/excluded.txt). One tag per screen.
 */
class TagUiRunnable(val kind: Int, val target: Activity, val tag: Tag) : Runnable {
    override fun run() {
        val activity = target as NfcWriteWaitingActivity
        if (activity.isFinishing || activity.isDestroyed || activity.tagHandled) return
        activity.tagHandled = true
        activity.tvTitle.text = activity.getString(R.string.nfc_wait_processing_title)
        activity.tvHint.text = activity.getString(R.string.nfc_wait_processing_hint)
        activity.progress.isIndeterminate = true
        activity.lifecycleScope.launch { activity.NfcWriteCoroutine(tag) }
    }
}
