/*
 * Robolectric tests of MainActivity's dialogs. One sets an emergency PIN, runs the bypass and ends
 * it from the same button. The other walks the first-run tour of the bottom navigation tabs. Both
 * act through the dialog shown last, reached with dialog() for buttons and with shown() for every
 * view in its window, and drain the main looper after each tap so the next dialog is open.
 */
package at.solmerel.cydevex.lite.E

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The home screen's emergency bypass (PIN set, bypass, its options) and the first-run tour. */
@RunWith(RobolectricTestRunner::class)
class HomeDialogsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    @Before
    fun onboardingDone() {
        // Runs before each test; storing onboarding version 200 makes the home screen open without
        // onboarding in the way.
        prefs.edit().putInt("onboarding_version", 200).commit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Flattens a view tree, with each parent before its children, so dialog contents can be
     * searched by type or text.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private fun shown() = views(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun pinIsSetThenTheBypassRunsUntilEnded() {
        SwitchModeManager.setEnabled(app, true)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val emergency = home.findViewById<View>(R.id.btnEmergency)
        emergency.performClick(); idle()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle() // set up a PIN
        // The first text field in the PIN dialog receives the new PIN.
        shown().filterIsInstance<EditText>().first().setText("4711")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("4711", prefs.getString("pref_emergency_pin", null))
        assertTrue(CydevexHelpers.isEmergencyBypassActive(home))
        // With the bypass running, the home status shows the temporarily-disabled title.
        assertEquals(app.getString(R.string.status_temp_disabled_title), home.tvStatusTitle.text.toString())

        emergency.performClick(); idle()
        // The text is found by its words, then the test climbs to the enclosing card, because the
        // card handles the click.
        var end: View = shown().filterIsInstance<TextView>().first { it.text.toString() == "End emergency mode" }
        while (end !is MaterialCardView) end = end.parent as View
        end.performClick(); idle()
        assertFalse(CydevexHelpers.isEmergencyBypassActive(home))
        assertFalse(CydevexHelpers.isEmergencyBypassPaused(home))
    }

    @Test
    fun firstRunTourShowsEachTabOnce() {
        val hints = app.getSharedPreferences("cydevex_ui_hints", Context.MODE_PRIVATE)
        // A pending flag starts the tour when the home screen opens.
        hints.edit().putBoolean("bottom_nav_tour_pending", true).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Four steps, one per tab; each positive button moves on, and 200 ms of looper time lets a
        // delayed next step appear.
        val titles = (1..4).map {
            val title = shown().filterIsInstance<TextView>().first().text.toString()
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            title
        }
        assertEquals(listOf(R.string.layout_nav_home, R.string.layout_nav_rules, R.string.layout_nav_hub, R.string.title_settings).map(app::getString), titles)
        assertFalse(dialog().isShowing)
        // After the last step no dialog is showing and the flag is cleared, so the tour is not
        // shown again.
        assertFalse(hints.getBoolean("bottom_nav_tour_pending", true))
    }
}
