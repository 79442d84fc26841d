package app.handlers

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import app.ui.InfoViewHolder
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity

/**
 * Mode 0: open App Lock settings so the user sets a PIN. Mode 1 (signed in): 0 disconnect,
 * 1 change account, 2 delete account (the account screen). Mode 2 (signed out): 0 connect, 1 stay
 * disconnected, 2 change default account, 3 e-mail sign-in, 4 e-mail sign-up, 5 password reset.
 */
class ContextClickListener(
    private val mode: Int,
    private val context: Context,
    private val fragment: PreferencesFragment,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> fragment.startActivity(Intent(context, AppLockSettingsActivity::class.java))
            1 -> if (which == 2) {
                fragment.startActivity(Intent(context, InfoViewHolder::class.java))
            } else {
                SignOutAction(0, context, fragment).invoke()
                if (which == 1) fragment.connectGoogleAccount()
            }
            else -> when (which) {
                1 -> Unit
                3, 4 -> fragment.showEmailDialog(signUp = which == 4)
                5 -> fragment.showPasswordResetDialog()
                else -> fragment.connectGoogleAccount()
            }
        }
    }
}
