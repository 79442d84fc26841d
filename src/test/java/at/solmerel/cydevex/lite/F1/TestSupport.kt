package at.solmerel.cydevex.lite.F1

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.account.AuthHelper
import app.handlers.PreferencesFragment
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import org.robolectric.Shadows.shadowOf
import app.statistics.UsageRepository
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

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

/**
 * Settings › Account & data, opened from its root row as the user does ([page]), and the dialogs
 * its rows show.
 */
abstract class AccountPageTest {
    protected val activity: SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    protected val page: PreferencesFragment by lazy {
        activity.findViewById<View>(R.id.row_growth).performClick()
        idle()
        activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferencesFragment
    }

    @Before
    fun awaitStartup() = awaitStartupWork()

    @After
    fun tearDown() = resetUsageRepository(activity)

    protected fun idle() = ShadowLooper.idleMainLooper()
    protected fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Signs in with the Google account and sets the language, a setting of the account's data; gives the settings. */
    protected fun signInWithLanguageSet(): SharedPreferences {
        signInWithDeviceAccount(activity)
        return PreferenceManager.getDefaultSharedPreferences(activity).apply { edit().putString("pref_language", "de").commit() }
    }

    /** The latest dialog's views, its window's decor view first. */
    protected fun views(): List<View> {
        val all = mutableListOf<View>()
        fun collect(v: View) { all += v; if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i)) }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        return all
    }
}

/** Google sign-in with [email] as the device's Google account, which Credential Manager answers with. */
fun signInWithDeviceAccount(context: Context, email: String = "ann@example.com") {
    shadowOf(AccountManager.get(context)).addAccount(Account(email, "com.google"))
    AuthHelper.signInWithGoogle(context) { _, _ -> }
    ShadowLooper.idleMainLooper()
}
