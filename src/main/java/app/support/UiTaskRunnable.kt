package app.support

import at.solmerel.cydevex.lite.nfc.NfcWriterActivity

/** Refreshes the NFC writer's controls on the UI thread when protection switches (kind 1). */
class UiTaskRunnable(private val activity: NfcWriterActivity, private val kind: Int) : Runnable {
    override fun run() = activity.refreshControls()
}
