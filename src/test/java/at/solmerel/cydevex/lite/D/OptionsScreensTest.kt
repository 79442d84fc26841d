/*
 * Robolectric tests drive ToggleOptionsActivity through its own views and check what each tap
 * stores. A tap on a switch's row saves the option, a feature-access switch cannot be turned on
 * while blocking is enabled, the hand-off switch follows a stored manual-control flag, and the
 * unlock-minutes dialog keeps only values within a day. Each test builds a fresh activity. Options
 * are read back from "cydevex_prefs", except the unlock minutes, which are read from the default
 * shared preferences.
 */
package at.solmerel.cydevex.lite.D

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OptionsScreensTest {
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    @Test
    fun rowTapStoresTheOptionAndFeatureAccessIsLockedWhileBlocking() {
        val activity = Robolectric.buildActivity(ToggleOptionsActivity::class.java).setup().get()
        (activity.findViewById<SwitchMaterial>(R.id.swUninstallFriction).parent as View).performClick()
        assertTrue(prefs.getBoolean("pref_uninstall_friction", false))

        // With blocking switched on, checking the switch by code must be undone at once and must
        // store nothing.
        SwitchModeManager.setEnabled(activity, true)
        val enableOnly = activity.findViewById<SwitchMaterial>(R.id.swEnableOnly)
        enableOnly.isChecked = true
        assertFalse(enableOnly.isChecked)
        assertFalse(prefs.getBoolean("feature_access_enable_only", false))
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null if there is
     * none; the dialog's input is found this way rather than by id.
     */
    private fun field(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }

    @Test
    fun handOffSwitchShowsTheManualControlItStores() {
        val activity = Robolectric.buildActivity(ToggleOptionsActivity::class.java).setup().get()
        val handOff = activity.findViewById<SwitchMaterial>(R.id.swSessionLimit)
        // With nothing stored the hand-off switch starts checked, which matches the default of
        // true read below.
        assertTrue(handOff.isChecked)
        (handOff.parent as View).performClick()
        assertFalse(prefs.getBoolean("feature_access_manual_control", true))
        // Re-reads the stored options into the views; the switch is unchecked afterwards only if
        // it follows the stored flag.
        activity.refreshOptions()
        assertFalse(handOff.isChecked)
    }

    @Test
    fun customUnlockMinutesAreKeptWithinADay() {
        val activity = Robolectric.buildActivity(ToggleOptionsActivity::class.java).setup().get()
        // A day has 24 × 60 = 1440 minutes, so "45" is accepted and "1441" must be rejected,
        // leaving "45" stored.
        for (typed in listOf("45", "1441")) {
            activity.findViewById<View>(R.id.btnNfcUnlockMinutes).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            field(dialog.window!!.decorView)!!.setText(typed)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Lets any work the positive button posts run before the next round opens the dialog
            // again.
            ShadowLooper.idleMainLooper()
        }
        assertEquals("45", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_nfc_unlock_minutes", null))
    }
}
