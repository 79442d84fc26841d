/*
 * In mode 0, signs the user out; in any other mode, updates the settings screen afterwards. Mode 0
 * signs out of Firebase Auth, logging any error instead of passing it on. It then always asks the
 * credential provider to clear its state, handing a mode-1 instance to the result object. Mode 1
 * removes the stored last-backup time, refreshes the host and shows a toast.
 */
package app.handlers

import android.content.Context
import android.os.CancellationSignal
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException
import androidx.preference.PreferenceManager
import app.account.AuthHelper
import at.solmerel.cydevex.lite.R
import app.billing.CredentialProviderFinder
import app.cydevex.mode.CydevexPrefs
import com.google.android.gms.internal.firebase_auth_api.k3_2

class SignOutAction(
    val mode: Int,
    val context: Context,
    val host: PreferencesFragment,
) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0 -> {
                val callback = SignOutAction(1, context, host)
                // Errors are caught as Throwable and written both to Logcat and to the app log, so
                // the credential clearing below still runs after a failed sign-out.
                try {
                    val auth = AuthHelper.getAuth(context)
                    if (auth != null) {
                        auth.signOut()
                        auth.q?.let { state ->
                            state.b.d.removeCallbacks(state.b.e)
                        }
                    }
                } catch (error: Throwable) {
                    Log.e("AuthRuntime", "Error during Firebase signOut", error)
                    CydevexPrefs.appendLog(
                        context,
                        "AuthRuntime",
                        "Error during Firebase signOut",
                        error,
                    )
                }

                val clearRequest = ClearCredentialStateRequest()
                val signal = CancellationSignal()
                val mainExecutor = ContextCompat.getMainExecutor(context)
                val resultCallback = k3_2(
                    5,
                    callback,
                    context,
                )
                // Looks up a provider for the clear-credential-state type. If there is none, the
                // result object gets a ClearCredentialProviderConfigurationException through d
                // instead of a provider call.
                val provider = CredentialProviderFinder.resolveProvider(
                    CredentialProviderFinder(
                        context,
                    ),
                    "androidx.credentials.TYPE_CLEAR_CREDENTIAL_STATE",
                )
                if (provider == null) {
                    resultCallback.d(ClearCredentialProviderConfigurationException())
                } else {
                    // The main executor is passed so the provider delivers its result on the main
                    // thread. The cancellation signal is never cancelled here.
                    provider.onClearCredential(
                        clearRequest,
                        signal,
                        mainExecutor,
                        resultCallback,
                    )
                }
            }
            else -> {
                // Only the last-backup timestamp is removed from the default preferences; other
                // backup settings stay.
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                prefs.edit {
                    remove("pref_last_backup_epoch_ms")
                }
                host.refreshSummaries()
                host.refreshBackupState()
                Toast.makeText(
                    context,
                    host.getString(R.string.preferences_backup_sign_out_done),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
