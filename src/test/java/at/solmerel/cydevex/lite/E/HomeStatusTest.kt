package at.solmerel.cydevex.lite.E

import android.content.Context
import android.view.View
import android.widget.TextView
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The home screen shows the protection state, and a temporary switch with its countdown. */
@RunWith(RobolectricTestRunner::class)
class HomeStatusTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun onboardingDone() {
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit().putInt("onboarding_version", 200).commit()
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun statusFollowsTheStateAndTheTemporarySwitch() {
        SwitchModeManager.setEnabled(app, true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.status_on_title), text(activity, R.id.tvStatusTitle))
        assertTrue(activity.findViewById<MaterialSwitch>(R.id.switchEnabled).isChecked)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvTimerPill).visibility)

        SwitchModeManager.startTempDisable(app, 15 * 60_000L)
        activity.refreshStatus()
        assertEquals(app.getString(R.string.status_temp_disabled_title), text(activity, R.id.tvStatusTitle))
        assertTrue(!activity.findViewById<MaterialSwitch>(R.id.switchEnabled).isChecked)
        val pill = activity.findViewById<TextView>(R.id.tvTimerPill)
        assertEquals(View.VISIBLE, pill.visibility)
        assertTrue(pill.text.toString(), pill.text.toString().startsWith("15:00") || pill.text.toString().startsWith("14:59"))
    }

    @Test
    fun remainingTimeIsShownAsMinutesOrHours() {
        assertEquals("0:59", MainActivity.formatRemaining(59_000L))
        assertEquals("1:00:01", MainActivity.formatRemaining(3_601_000L))
    }
}
