// Stand-in for androidx.activity's API 33 back-callback adapter (OnBackPressedDispatcher.Api33Impl,
// internal in the served library): an OnBackInvokedCallback that runs the given action.
package back

import android.window.OnBackInvokedCallback

class BackCallback(private val onBack: () -> Unit) : OnBackInvokedCallback {
    override fun onBackInvoked() = onBack()
}
