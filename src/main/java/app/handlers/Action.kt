package app.handlers

import android.content.Intent
import app.applock.AppLockGate
import at.solmerel.cydevex.lite.feature.support.SupportActivity

/**
 * Confirmed settings actions: 0 after the emergency PIN is set and 1 after it is verified (both
 * start the emergency bypass), 2 feedback (the support screen), 3 App Lock log out (lock again).
 */
class Action(private val fragment: PreferencesFragment, private val mode: Int) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0, 1 -> fragment.startEmergencyFlow()
            2 -> fragment.startActivity(Intent(fragment.requireContext(), SupportActivity::class.java))
            else -> {
                AppLockGate.lock()
                fragment.requireActivity().recreate()
            }
        }
    }
}
