package at.solmerel.cydevex.lite.D

import android.view.View
import androidx.preference.PreferenceManager
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.tools.ManageKeysActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeysScreenTest {
    @Test
    fun uidButtonTurnsPairedKeysOnOnlyWhileBlockingIsOff() {
        val activity = Robolectric.buildActivity(ManageKeysActivity::class.java).setup().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        SwitchModeManager.setEnabled(activity, true)
        activity.findViewById<View>(R.id.btnToggleUid).performClick()
        assertFalse(prefs.getBoolean("enable_paired_uids", false))
        SwitchModeManager.setEnabled(activity, false)
        activity.findViewById<View>(R.id.btnToggleUid).performClick()
        assertTrue(prefs.getBoolean("enable_paired_uids", false))
    }
}
