/*
 * Drives NfcEntryActivity with NDEF scans, ACTION_VIEW links and bare tag discoveries. Each test
 * checks the protection state that SwitchModeManager and CydevexPrefs keep. The scan helper puts
 * each URI into one message on a mock tag whose UID bytes 04 01 02 03 match the paired UID string
 * "04010203". Most tests fix the switch with setEnabled first, so the assertions depend only on
 * what the entry screen did.
 */
package at.solmerel.cydevex.lite.B

import app.cydevex.mode.AccessLevel
import app.cydevex.mode.CydevexPrefs
import app.handlers.PairedTagDialogHandler
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import androidx.preference.PreferenceManager
import org.robolectric.Robolectric
import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import app.cydevex.mode.SwitchModeManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NfcEntryTest {
    private val ENTRY = NFC + "NfcEntryActivity"
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds an ACTION_NDEF_DISCOVERED intent for the entry activity. Each URI becomes one URI
     * record of a single NDEF message, carried with a tag from ndefTag.
     */
    private fun scan(vararg uris: String) = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .setClass(context, built(ENTRY))
        .putExtra(NfcAdapter.EXTRA_TAG, ndefTag(byteArrayOf(4, 1, 2, 3)))
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(uris.map { NdefRecord.createUri(it) }.toTypedArray())))

    /** A tag carrying cydevex://temp_disable15 pauses protection for 15 minutes. */
    @Test
    fun scannedTimedActionPausesProtection() {
        SwitchModeManager.setEnabled(context, true, true)
        // duration=15 is the long query form of temp_disable15.
        val activity = start(ENTRY, scan("cydevex://temp_disable?duration=15"))
        val remaining = SwitchModeManager.getTempDisableRemainingMs(context)
        // The pause counts from the scan, so the remaining time read just after falls between 14
        // and 15 minutes.
        assertTrue(remaining in 14 * 60_000L..15 * 60_000L)
        // The effective state is off, though the switch was set on before the scan.
        assertFalse(SwitchModeManager.computeEffectiveEnabled(context))
        // Once the command is handled, the entry screen finishes itself.
        assertTrue(activity.isFinishing)
    }

    /** A bare timed tag asks for the minutes: a wrong entry keeps asking, 30 enables protection for 30 minutes. */
    @Test
    fun askTagTakesTheTypedMinutes() {
        val activity = start(ENTRY, scan("cydevex://temp_enable?duration=ask"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The minutes field is the first child of the AlertDialog's custom view container.
        val minutes = dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
        assertFalse(activity.isFinishing)
        // With the field still empty, the click is refused: the activity stays open and the dialog
        // keeps asking.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(activity.isFinishing)
        minutes.setText("30")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // 30 typed minutes, read a moment later, leave between 29 and 30 minutes of timed
        // enabling.
        assertTrue(SwitchModeManager.getTempEnableRemainingMs(context) in 29 * 60_000L..30 * 60_000L)
        assertTrue(activity.isFinishing)
    }

    /** A cydevex:// link switches protection; a foreign URI changes nothing. */
    @Test
    fun linkWithCommandChangesStateForeignUriDoesNot() {
        SwitchModeManager.setEnabled(context, false, true)
        // An https link is handed to the entry screen but leaves the switch off.
        start(ENTRY, Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")).setClass(context, built(ENTRY)))
        assertFalse(SwitchModeManager.isSwitchEnabled(context))
        start(ENTRY, Intent(Intent.ACTION_VIEW, Uri.parse("cydevex://switch/enable")).setClass(context, built(ENTRY)))
        assertTrue(SwitchModeManager.isSwitchEnabled(context))
    }

    /** A paired read-only tag toggles protection by its UID, and does nothing once it is switched off in its list. */
    @Test
    fun switchedOffPairedTagDoesNothing() {
        // Pairs the same UID that ndefTag's bytes 04 01 02 03 produce, with read-only access.
        CydevexPrefs.pairNfcTag(context, "04010203", AccessLevel.READ_ONLY)
        // ACTION_TAG_DISCOVERED with no NDEF messages, so only the tag's UID can trigger an
        // action.
        val bare = Intent(NfcAdapter.ACTION_TAG_DISCOVERED).setClass(context, built(ENTRY))
            .putExtra(NfcAdapter.EXTRA_TAG, ndefTag(byteArrayOf(4, 1, 2, 3)))
        SwitchModeManager.setEnabled(context, false, true)
        start(ENTRY, bare)
        // The paired tag toggled the switch from off to on.
        assertTrue(SwitchModeManager.isSwitchEnabled(context))
        val screen = Robolectric.buildActivity(ManagePairedTagsActivity::class.java).setup().get()
        // The handler is built with the tag screen and 1, then invoked with the stored tag and
        // false, switching it off in its list.
        PairedTagDialogHandler(screen, 1).invoke(CydevexPrefs.loadNfcTag(context, "04010203"), false)
        start(ENTRY, bare)
        // Still on: a working toggle would have switched it off again.
        assertTrue(SwitchModeManager.isSwitchEnabled(context))
    }

    /** With "paired tags only" on, a link that switches protection off is refused like a pause. */
    @Test
    fun pairedTagsOnlyRefusesALinkThatSwitchesOff() {
        SwitchModeManager.setEnabled(context, true, true)
        // The "paired tags only" setting lives in the default shared preferences under
        // enable_paired_uids.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_paired_uids", true).commit()
        start(ENTRY, Intent(Intent.ACTION_VIEW, Uri.parse("cydevex://switch/disable")).setClass(context, built(ENTRY)))
        // The disable link is refused, so protection stays on.
        assertTrue(SwitchModeManager.isSwitchEnabled(context))
    }
}
