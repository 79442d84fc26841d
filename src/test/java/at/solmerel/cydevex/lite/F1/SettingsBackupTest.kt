package at.solmerel.cydevex.lite.F1

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.handlers.PreferencesFragment
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The backup rows of Settings › Account & data: cloud sync (create, options, passphrase) and cloud restore. */
@RunWith(RobolectricTestRunner::class)
class SettingsBackupTest {
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val page: PreferencesFragment by lazy { openAccountPage(activity) }

    @Before
    fun awaitStartup() = awaitStartupWork()

    @After
    fun tearDown() = resetUsageRepository(activity)

    private fun idle() = ShadowLooper.idleMainLooper()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun press(button: Int) = dialog().getButton(button).performClick().also { idle() }
    private fun row(key: String) = page.findPreference<Preference>(key)!!.performClick().also { idle() }
    private fun views(): List<View> {
        val all = mutableListOf<View>()
        fun collect(v: View) { all += v; if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i)) }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        return all
    }

    @Test
    fun createAndRestoreFromTheRows() {
        signInWithDeviceAccount(activity)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        prefs.edit().putString("pref_language", "de").commit()

        row("pref_cloud_sync")
        press(AlertDialog.BUTTON_POSITIVE) // Create
        press(AlertDialog.BUTTON_POSITIVE) // all categories
        assertEquals(activity.getString(R.string.cloud_backup_created), ShadowToast.getTextOfLatestToast())

        prefs.edit().putString("pref_language", "en").commit()
        row("pref_cloud_restore")
        val shown = views()
        shown.first { it is MaterialCardView }.performClick()
        shown.filterIsInstance<MaterialButton>().first { it.text == activity.getString(R.string.action_restore) }.performClick()
        idle()
        assertEquals(activity.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast())
        assertEquals("de", prefs.getString("pref_language", null))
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
        field.setText("short")
        press(AlertDialog.BUTTON_POSITIVE)
        assertNull(stored.getString("backup_passphrase", null))
        field.setText("long enough")
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("long enough", stored.getString("backup_passphrase", null))
    }
}
