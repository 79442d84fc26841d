package at.solmerel.cydevex.lite.F1

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.view.View
import app.account.AuthHelper
import app.handlers.PreferencesFragment
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import app.statistics.UsageRepository

/**
 * Leaves the statistics repository as a new process finds it: each Robolectric test has its own
 * Application, while the repository object outlives the test.
 */
fun resetUsageRepository(context: Context) {
    UsageRepository.beginWipe(context)
    for ((name, value) in listOf("appContext" to null, "wiping" to false)) {
        UsageRepository::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}

/**
 * Waits for the start-up work that earlier tests' Applications queued on the shared start-up
 * thread; run late, it would reopen the statistics database under the current test.
 */
fun awaitStartupWork() {
    at.solmerel.cydevex.lite.app.CydevexLiteApp.startupExecutor.submit {}.get()
}

/** Settings › Account & data, opened from its root row as the user does. */
fun openAccountPage(settings: SettingsActivity): PreferencesFragment {
    settings.findViewById<View>(R.id.row_growth).performClick()
    ShadowLooper.idleMainLooper()
    return settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferencesFragment
}

/** Google sign-in with [email] as the device's Google account, which Credential Manager answers with. */
fun signInWithDeviceAccount(context: Context, email: String = "ann@example.com") {
    shadowOf(AccountManager.get(context)).addAccount(Account(email, "com.google"))
    AuthHelper.signInWithGoogle(context) { _, _ -> }
    ShadowLooper.idleMainLooper()
}
