/*
 * Robolectric tests for the screen that lists paired NFC tags, reached the way a user reaches it
 * from Settings. Tags are paired and described through CydevexPrefs, then the screen is opened and
 * its RecyclerView rows are read, tapped and edited through the dialogs it shows. The tests cover
 * sorting, renaming with a note and daily limit, unlinking, removing all, pairing a new tag
 * through the write-waiting screen, and a tag's own daily limit stopping a second pause. The
 * helpers share one pattern: act, drain the main looper, then read the latest dialog.
 */
package at.solmerel.cydevex.lite.D

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.cydevex.mode.AccessLevel
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.SwitchModeManager
import app.handlers.PreferencesFragment
import at.solmerel.cydevex.lite.B.ndefTag
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import at.solmerel.cydevex.lite.nfc.NfcEntryActivity
import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowToast

/** The paired-tags screen, opened from Settings. */
@RunWith(RobolectricTestRunner::class)
class PairedTagsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Presses the positive button of the newest dialog, then drains the main looper so its handler
     * and any work it posts have finished.
     */
    private fun confirm() { dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle() }

    /**
     * Walks the real path: row_about puts a preferences page into settings_container, and its
     * pref_paired_tags entry starts an intent. That intent is handed to the built activity, so any
     * extras it carries reach the screen.
     */
    private fun openFromSettings(): ManagePairedTagsActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.row_about).performClick()
        idle()
        val page = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferencesFragment
        page.findPreference<Preference>("pref_paired_tags")!!.performClick()
        return Robolectric.buildActivity(ManagePairedTagsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    /**
     * The list is not laid out on its own under Robolectric, so it is measured and laid out at
     * 1000 × 3000 to bind view holders; the !! fails if position i is not bound.
     */
    private fun row(activity: ManagePairedTagsActivity, i: Int): View =
        activity.findViewById<RecyclerView>(R.id.rvTags).run { measure(0, 0); layout(0, 0, 1000, 3000); findViewHolderForAdapterPosition(i)!!.itemView }

    /**
     * One title per paired tag, in the order the list shows them.
     */
    private fun titles(activity: ManagePairedTagsActivity) = activity.pairedTags.indices.map {
        row(activity, it).findViewById<TextView>(R.id.preference_title).text.toString()
    }

    @Test
    fun listSortRenameUnlinkAndRemoveAll() {
        // The UID is paired with colons and in lower case, but its details are saved and loaded as
        // "04A1B2", so the test relies on pairing storing the UID in that form.
        CydevexPrefs.pairNfcTag(app, "04:a1:b2", AccessLevel.WRITABLE)
        CydevexPrefs.saveNfcTagDetails(app, "04A1B2", "Alpha", null)
        // Gives the second pairing a later time, so the default order, which puts the newer tag
        // first, is fixed: Zulu, then Alpha.
        Thread.sleep(2)
        CydevexPrefs.pairNfcTag(app, "04C3D4", AccessLevel.READ_ONLY)
        CydevexPrefs.saveNfcTagDetails(app, "04C3D4", "Zulu", null)
        val activity = openFromSettings()
        assertEquals(listOf("Zulu", "Alpha"), titles(activity))

        // Sort by name: stored, and the list follows.
        activity.findViewById<View>(R.id.tvSortLabel).performClick()
        // Picks the third entry of the sort dialog; its stored mode 2 sorts by name, so Alpha
        // comes before Zulu.
        dialog().listView.performItemClick(null, 2, 2)
        assertEquals(2, app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getInt("paired_tags_sort_mode", -1))
        assertEquals(listOf("Alpha", "Zulu"), titles(activity))

        // Rename and note a tag, with a daily limit.
        row(activity, 0).performClick()
        val editor = dialog()
        editor.findViewById<EditText>(R.id.tag_friendly_name_input)!!.setText("Desk")
        editor.findViewById<EditText>(R.id.tag_description_input)!!.setText("by the door")
        editor.findViewById<EditText>(R.id.tag_daily_limit_input)!!.setText("5")
        editor.findViewById<View>(R.id.config_save)!!.performClick()
        assertEquals("by the door", CydevexPrefs.loadNfcTag(app, "04A1B2").note)
        // The daily limit is kept in the default preferences under "nfc_td_cfg_daily_" followed by
        // the UID, the same key the last test writes.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("nfc_td_cfg_daily_04A1B2", 0))
        // The renamed tag shows "Desk", which still sorts before "Zulu", so it stays at position
        // 0.
        assertEquals(listOf("Desk", "Zulu"), titles(activity))

        // Unlink it from its editor, then remove all from the menu.
        row(activity, 0).performClick()
        // In this editor save_button unlinks the tag, and the confirmation that follows removes it
        // from the list.
        dialog().findViewById<View>(R.id.save_button)!!.performClick()
        confirm()
        assertEquals(listOf("Zulu"), titles(activity))
        // Menu item 2 removes all tags once its confirmation is accepted, and the empty-state view
        // then appears.
        shadowOf(activity).clickMenuItem(2)
        confirm()
        assertTrue(CydevexPrefs.loadPairedUids(app).isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvTagsEmpty).visibility)
    }

    /** Each row says what its tag is and, for a read-only tag, what the mode picked in its editor does. */
    @Test
    fun rowsSayTheTagsAccessAndAction() {
        // No names are saved here, so each row's value line is the only text that tells the two
        // tags apart.
        CydevexPrefs.pairNfcTag(app, "04A1B2", AccessLevel.WRITABLE)
        Thread.sleep(2)
        CydevexPrefs.pairNfcTag(app, "04C3D4", AccessLevel.READ_ONLY)
        val activity = openFromSettings()
        // Row 0 is the read-only tag, because it was paired later; the lock mode is picked in its
        // editor.
        row(activity, 0).performClick()
        dialog().findViewById<AutoCompleteTextView>(R.id.tag_mode_input)!!.setText(app.getString(R.string.paired_tag_mode_lock), false)
        dialog().findViewById<View>(R.id.config_save)!!.performClick()
        val details = (0..1).map { row(activity, it).findViewById<TextView>(R.id.preference_value).text.toString() }
        // The read-only row adds what a scan does in the chosen mode, while the writable row shows
        // only its access.
        assertEquals(listOf("Read-only · On scan: only turns on", "Writable"), details)
    }

    /** Pairing from the screen: a tag paired for the first time is reported as added and listed. */
    @Test
    fun pairingANewTagReportsItAdded() {
        // NFC is reported as present in both the package manager and the adapter, so the screen
        // offers pairing and the waiting screen can get an adapter.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val activity = Robolectric.buildActivity(ManagePairedTagsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.fabPairTag).performClick()
        // The second entry of the pair dialog starts NfcWriteWaitingActivity for a result, which
        // is picked up here.
        dialog().listView.performItemClick(null, 1, 1)
        val request = shadowOf(activity).nextStartedActivityForResult
        val waiting = Robolectric.buildActivity(NfcWriteWaitingActivity::class.java, request.intent).setup().get()
        // A tag with UID bytes 4 and 0x5A is discovered; it is expected back as "045A" in the
        // toast and the list.
        shadowOf(NfcAdapter.getDefaultAdapter(waiting)).dispatchTagDiscovered(ndefTag(byteArrayOf(4, 0x5A)))
        // The tag is handled asynchronously, so the test polls for up to five seconds in real
        // time, draining the looper between short sleeps.
        val deadline = System.currentTimeMillis() + 5000
        while (ShadowDialog.getLatestDialog()?.isShowing != true && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(10) }
        // Accepts the dialog the waiting screen shows, after which it is expected to finish with a
        // result.
        confirm()
        while (!waiting.isFinishing && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(10) }
        // The two activities are built separately, so the waiting screen's result is delivered to
        // the list screen by hand.
        shadowOf(activity).receiveResult(request.intent, shadowOf(waiting).resultCode, shadowOf(waiting).resultIntent)
        assertEquals(app.getString(R.string.toast_tag_uid_added, "045A"), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("045A"), activity.pairedIds)
    }

    /** The daily limit the editor keeps under a tag's UID holds for scans of that tag. */
    @Test
    fun aTagsOwnDailyLimitStopsItsSecondPause() {
        SwitchModeManager.setEnabled(app, true, true)
        // A limit of one use per day for UID 04010203, which is the UID of the tag built from
        // bytes 4, 1, 2, 3 below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("nfc_td_cfg_daily_04010203", 1).commit()
        // A deep link asking for a 15-minute pause, carrying the tag as the NFC extra, as a real
        // scan would deliver it.
        val scan = Intent(Intent.ACTION_VIEW, Uri.parse("cydevex://temp_disable?duration=15"))
            .setClass(app, NfcEntryActivity::class.java)
            .putExtra(NfcAdapter.EXTRA_TAG, ndefTag(byteArrayOf(4, 1, 2, 3)))
        Robolectric.buildActivity(NfcEntryActivity::class.java, scan).setup()
        assertTrue(SwitchModeManager.getTempDisableRemainingMs(app) > 0L)
        // Clears the running pause, so the second scan is judged only by the tag's daily limit.
        SwitchModeManager.resetTemporaryState(app)
        Robolectric.buildActivity(NfcEntryActivity::class.java, scan).setup()
        // The limit of one is used up, so the second scan starts no pause.
        assertEquals(0L, SwitchModeManager.getTempDisableRemainingMs(app))
    }
}
