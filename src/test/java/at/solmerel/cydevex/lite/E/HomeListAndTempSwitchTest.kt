package at.solmerel.cydevex.lite.E

import app.cydevex.util.CydevexHelpers
import android.content.Context
import android.os.Looper
import android.widget.TextView
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home screen lists the current profile's apps, and the temporary switch starts a window. */
@RunWith(RobolectricTestRunner::class)
class HomeListAndTempSwitchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
            .putInt("onboarding_version", 200)
            .putStringSet("profiles", setOf("Default", "Work"))
            .putString("current_profile", "Work")
            .putStringSet("blocked_apps_Work", setOf("com.example.game"))
            .commit()
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun theCurrentProfilesAppsAreListed() {
        val activity = launch()
        assertEquals("Work", activity.profileDropdown.text.toString())
        assertEquals(app.getString(R.string.home_apps_title, 1), activity.findViewById<TextView>(R.id.tvBlockedAppsTitle).text.toString())
        // The rows are loaded off the main thread.
        val deadline = System.currentTimeMillis() + 5_000
        while (activity.blockedAdapter.itemCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, activity.blockedAdapter.itemCount)
    }

    /** The profile switcher switches, but not while protection runs with profile switching locked. */
    @Test
    fun profileSwitcherIsLimitedWhileProtected() {
        // A pick from the drop-down's list, as its popup hands it on.
        fun pick(activity: MainActivity, name: String) = activity.profileDropdown.run {
            val list = android.widget.ListView(activity).also { it.adapter = adapter }
            onItemClickListener.onItemClick(list, null, (0 until adapter.count).first { adapter.getItem(it).toString() == name }, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }
        pick(launch(), "Default")
        assertEquals("Default", CydevexHelpers.getCurrentProfile(app))
        SwitchModeManager.setEnabled(app, true)
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("feature_access_profile_switching_while_enabled", false).commit()
        val activity = launch()
        pick(activity, "Work")
        assertEquals("Default", CydevexHelpers.getCurrentProfile(app))
        assertEquals("Default", activity.profileDropdown.text.toString())
    }

    @Test
    fun aDurationFromTheSheetPausesProtection() {
        SwitchModeManager.setEnabled(app, true)
        val activity = launch()
        activity.findViewById<MaterialButton>(R.id.btnTempSwitch).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val first = (sheet.findViewById<android.view.View>(android.R.id.content)!!.let { root ->
            generateSequence(listOf<android.view.View>(root)) { level -> level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.takeIf { it.isNotEmpty() } }
                .flatten().filterIsInstance<MaterialButton>().first()
        })
        first.performClick()
        assertTrue(SwitchModeManager.getTempDisableRemainingMs(app) in 1..15 * 60_000L)
        assertEquals(app.getString(R.string.status_temp_disabled_title), activity.findViewById<TextView>(R.id.tvStatusTitle).text.toString())
    }
}
