package at.solmerel.cydevex.lite.D

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.cydevex.mode.AccessLevel
import app.cydevex.mode.CydevexPrefs
import app.handlers.PreferencesFragment
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.B.ndefTag
import at.solmerel.cydevex.lite.nfc.NfcEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 16: the paired-tags screen from Settings: list, sort, rename and note with limits, unlink, remove all. */
@RunWith(RobolectricTestRunner::class)
class PairedTagsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun confirm() { dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle() }

    private fun openFromSettings(): ManagePairedTagsActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.row_about).performClick()
        idle()
        val page = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferencesFragment
        page.findPreference<Preference>("pref_paired_tags")!!.performClick()
        val intent = shadowOf(settings).nextStartedActivity
        return Robolectric.buildActivity(ManagePairedTagsActivity::class.java, intent).setup().get()
    }

    private fun rows(activity: ManagePairedTagsActivity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.rvTags).apply { measure(0, 0); layout(0, 0, 1000, 3000) }

    private fun titles(activity: ManagePairedTagsActivity): List<String> = rows(activity).let { list ->
        (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.preference_title).text.toString()
        }
    }

    @Test
    fun listSortRenameUnlinkAndRemoveAll() {
        CydevexPrefs.pairNfcTag(app, "04:a1:b2", AccessLevel.WRITABLE)
        CydevexPrefs.saveNfcTagDetails(app, "04A1B2", "Zulu", null)
        Thread.sleep(2)
        CydevexPrefs.pairNfcTag(app, "04C3D4", AccessLevel.READ_ONLY)
        CydevexPrefs.saveNfcTagDetails(app, "04C3D4", "Alpha", null)
        val activity = openFromSettings()
        assertEquals(listOf("Alpha", "Zulu"), titles(activity))

        // Sort by name through the sort dialog; the choice is stored.
        activity.findViewById<View>(R.id.tvSortLabel).performClick()
        dialog().listView.performItemClick(null, 2, 2)
        assertEquals(2, app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getInt("paired_tags_sort_mode", -1))
        assertEquals(listOf("Alpha", "Zulu"), titles(activity))
        activity.findViewById<View>(R.id.tvSortLabel).performClick()
        dialog().listView.performItemClick(null, 0, 0)
        assertEquals(listOf("Zulu", "Alpha"), titles(activity))

        // Rename and note the first tag, with a daily limit.
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var editor = dialog()
        editor.findViewById<EditText>(R.id.tag_friendly_name_input)!!.setText("Desk")
        editor.findViewById<EditText>(R.id.tag_description_input)!!.setText("by the door")
        editor.findViewById<EditText>(R.id.tag_daily_limit_input)!!.setText("5")
        editor.findViewById<View>(R.id.config_save)!!.performClick()
        val saved = CydevexPrefs.loadNfcTag(app, "04A1B2")
        assertEquals("Desk" to "by the door", saved.name to saved.note)
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("nfc_td_cfg_daily_04A1B2", 0))
        assertEquals(listOf("Desk", "Alpha"), titles(activity))

        // Unlink it through the editor and its confirmation.
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        editor = dialog()
        editor.findViewById<View>(R.id.save_button)!!.performClick()
        confirm()
        assertEquals(setOf("04C3D4"), CydevexPrefs.loadPairedUids(app))
        assertEquals(listOf("Alpha"), titles(activity))

        // Remove all from the menu.
        shadowOf(activity).clickMenuItem(2)
        confirm()
        assertTrue(CydevexPrefs.loadPairedUids(app).isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvTagsEmpty).visibility)
    }

    /** The daily limit the editor keeps under a tag's UID holds for scans of that tag. */
    @Test
    fun aTagsOwnDailyLimitStopsItsSecondPause() {
        SwitchModeManager.setEnabled(app, true, true)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("nfc_td_cfg_daily_04010203", 1).commit()
        val scan = Intent(Intent.ACTION_VIEW, Uri.parse("cydevex://temp_disable?duration=15"))
            .setClass(app, NfcEntryActivity::class.java)
            .putExtra(NfcAdapter.EXTRA_TAG, ndefTag(byteArrayOf(4, 1, 2, 3)))
        Robolectric.buildActivity(NfcEntryActivity::class.java, scan).setup()
        assertTrue(SwitchModeManager.getTempDisableRemainingMs(app) > 0L)
        SwitchModeManager.resetTemporaryState(app)
        Robolectric.buildActivity(NfcEntryActivity::class.java, scan).setup()
        assertEquals(0L, SwitchModeManager.getTempDisableRemainingMs(app))
    }
}
