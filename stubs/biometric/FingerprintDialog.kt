// Stand-in for androidx.biometric's FingerprintDialogFragment and its view model as the reset
// runnable reaches them (both internal to the library).
package biometric

import android.content.Context

class FingerprintDialog(private val context: Context?) {
    @JvmField val dialogModel = FingerprintDialogModel()

    fun obtainContext(): Context? = context
}

class FingerprintDialogModel {
    var state = 0
        private set
    var helpMessage: CharSequence? = null
        private set

    fun setState(state: Int) {
        this.state = state
    }

    fun setHelpMessage(message: CharSequence) {
        helpMessage = message
    }
}
