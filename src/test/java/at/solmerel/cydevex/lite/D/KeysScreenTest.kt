package at.solmerel.cydevex.lite.D

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.tools.ManageKeysActivity
import at.solmerel.cydevex.lite.nfc.NfcEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeysScreenTest {
    @Test
    fun uidButtonTurnsPairedKeysOnOnlyWhileBlockingIsOff() {
        val activity = Robolectric.buildActivity(ManageKeysActivity::class.java).setup().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // While enabled, the click must leave enable_paired_uids false.
        SwitchModeManager.setEnabled(activity, true)
        activity.findViewById<View>(R.id.btnToggleUid).performClick()
        assertFalse(prefs.getBoolean("enable_paired_uids", false))
        // After disabling, the same click must set it true.
        SwitchModeManager.setEnabled(activity, false)
        activity.findViewById<View>(R.id.btnToggleUid).performClick()
        assertTrue(prefs.getBoolean("enable_paired_uids", false))
    }

    @Test
    fun lastScanShowsWhatTheTagDidAndWhen() {
        SwitchModeManager.setEnabled(RuntimeEnvironment.getApplication(), false)
        // The deep link runs through NfcEntryActivity before the keys screen is built, so the
        // status is read when that screen is created.
        Robolectric.buildActivity(NfcEntryActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("cydevex://switch/enable"))).setup()
        val activity = Robolectric.buildActivity(ManageKeysActivity::class.java).setup().get()
        // The template takes two arguments, the action text and the relative time.
        val expected = activity.getString(R.string.nfc_status_template, activity.getString(R.string.nfc_status_enabled), activity.getString(R.string.time_just_now))
        assertEquals(expected, activity.findViewById<TextView>(R.id.tvTempStatus).text.toString())
    }
}
