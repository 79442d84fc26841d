/*
 * Arms a write from NfcWriterActivity after choosing a profile, a time and the unlock action. It
 * then reads the intent the writer starts for a result. The writer only gets that far on a device
 * that reports NFC hardware and an enabled adapter, so all three are set before launch.
 */
package at.solmerel.cydevex.lite.B

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import at.solmerel.cydevex.lite.R
import android.widget.AutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class NfcWriterTest {
    /** The scope, the action and the minutes chosen in the writer arm a write of their URI; "unlock for a while" is a timed pause. */
    @Test
    fun armingWritesTheChosenAction() {
        val context = RuntimeEnvironment.getApplication()
        // The feature flag, hardware flag and enabled adapter together make the writer treat NFC
        // as usable.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        // Storing profiles lets Work be chosen in the profile dropdown.
        context.getSharedPreferences("cydevex_prefs", 0).edit().putStringSet("profiles", setOf("Default", "Work")).commit()
        val writer = start(NFC + "NfcWriterActivity")

        writer.findViewById<AutoCompleteTextView>(R.id.profileDropdown).setText("Work", false)
        // Picks the fifth time option by position through the dropdown's click listener; the
        // expected URI shows this position gives 25 minutes.
        writer.findViewById<AutoCompleteTextView>(R.id.timeDropdown).onItemClickListener.onItemClick(null, null, 4, 0)
        // The action is chosen by its displayed string, as the dropdown shows it.
        writer.findViewById<AutoCompleteTextView>(R.id.actionDropdown).setText(writer.getString(R.string.action_unlock), false)
        writer.findViewById<android.view.View>(R.id.armWriteButton).performClick()

        // The writer starts the waiting screen for a result, which the waiting screen returns
        // after writing.
        val started = shadowOf(writer).nextStartedActivityForResult.intent
        assertEquals(NFC + "NfcWriteWaitingActivity", started.component?.className)
        assertEquals("write_uri", started.getStringExtra("mode"))
        // "Unlock for a while" for Work at 25 minutes is written as temp_disable with the profile
        // and duration as query parameters.
        assertEquals("cydevex://temp_disable?profile=Work&duration=25", started.getStringExtra("uri_to_write"))
    }
}
