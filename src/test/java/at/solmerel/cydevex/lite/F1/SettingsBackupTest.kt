/*
 * Exercises the cloud backup rows of the Account & data page. row() clicks a preference by key and
 * press() presses a button of the latest dialog. Both idle the main looper afterwards, so each
 * dialog in the flow is open before the next press. The tests chain dialogs in a fixed order
 * (positive for Create, positive again for all categories, neutral for Options), so reordering
 * these dialogs breaks them.
 */
package at.solmerel.cydevex.lite.F1

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.backup.BackupManager
import at.solmerel.cydevex.lite.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The backup rows of Settings › Account & data: cloud sync (create, options, passphrase) and cloud restore. */
@RunWith(RobolectricTestRunner::class)
class SettingsBackupTest : AccountPageTest() {
    private fun press(button: Int) = dialog().getButton(button).performClick().also { idle() }
    private fun row(key: String) = page.findPreference<Preference>(key)!!.performClick().also { idle() }

    @Test
    fun createAndRestoreFromTheRows() {
        val prefs = signInWithLanguageSet()

        row("pref_cloud_sync")
        press(AlertDialog.BUTTON_POSITIVE) // Create
        press(AlertDialog.BUTTON_POSITIVE) // all categories
        assertEquals(activity.getString(R.string.cloud_backup_created), ShadowToast.getTextOfLatestToast())

        // The backup was made with language "de". Switching to "en" first means a final "de" can
        // only come from the restored backup.
        prefs.edit().putString("pref_language", "en").commit()
        row("pref_cloud_restore")
        // One snapshot of the restore dialog serves both clicks: the first card picks a backup,
        // and the Restore button then acts on it.
        val shown = views()
        shown.first { it is MaterialCardView }.performClick()
        shown.filterIsInstance<MaterialButton>().first { it.text == activity.getString(R.string.action_restore) }.performClick()
        idle()
        assertEquals(activity.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast())
        assertEquals("de", prefs.getString("pref_language", null))
    }

    @Test
    fun cloudResetEndsAfterTheUserLeavesTheScreen() {
        signInWithLanguageSet()
        row("pref_cloud_sync")
        press(AlertDialog.BUTTON_POSITIVE) // Create
        press(AlertDialog.BUTTON_POSITIVE) // all categories
        row("pref_cloud_sync")
        press(AlertDialog.BUTTON_NEUTRAL) // Options
        dialog().listView.performItemClick(null, 1, 0) // cloud backup
        idle()
        dialog().listView.performItemClick(null, 1, 0) // reset, below sign-out
        // Leaving the screen right after choosing reset checks that the reset still completes
        // without the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Stays null if the callback never runs, so the empty-list check also proves that the
        // fetch answered.
        var left: List<*>? = null
        BackupManager.fetchBackups(activity, 10L) { _, _, docs -> left = docs }
        idle()
        assertEquals(emptyList<Any>(), left)
    }

    @Test
    fun passphraseIsAPasswordOfEightCharacters() {
        row("pref_cloud_sync")
        press(AlertDialog.BUTTON_NEUTRAL) // Options
        dialog().listView.performItemClick(null, 2, 0)
        idle()
        val field = views().filterIsInstance<EditText>().single()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, field.inputType)
        val stored = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        // "short" has 5 characters and is refused, so nothing is stored; "long enough" has 11 and
        // is kept. The same field and dialog are reused, so a refusal must leave this dialog as
        // the latest one.
        field.setText("short")
        press(AlertDialog.BUTTON_POSITIVE)
        assertNull(stored.getString("backup_passphrase", null))
        field.setText("long enough")
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("long enough", stored.getString("backup_passphrase", null))
    }
}
