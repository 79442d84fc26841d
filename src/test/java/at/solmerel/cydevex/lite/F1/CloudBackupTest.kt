package at.solmerel.cydevex.lite.F1

import android.content.Context
import android.os.Looper
import androidx.preference.PreferenceManager
import app.backup.BackupManager
import app.backup.BackupSelection
import app.backup.Category
import app.backup.CloudBackupMeta
import app.backup.CloudSyncRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloudBackupTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun awaitStartup() = awaitStartupWork()

    @After
    fun tearDown() = resetUsageRepository(context)

    /** Create a backup, list it, change a setting, restore the backup: the setting is back. */
    @Test
    fun backupRoundTrip() {
        signInWithDeviceAccount(context)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putString("pref_language", "de").commit()
        val cydevex = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        cydevex.edit().putInt("usage_limit_min__work__com.example.game", 30).commit()

        var created: Boolean? = null
        CloudSyncRuntime.createBackup(context, BackupSelection(Category.entries.toSet())) { ok, _ -> created = ok }
        idle()
        assertEquals(true, created)

        var listed: List<CloudBackupMeta>? = null
        BackupManager.fetchBackups(context, 10L) { _, _, list -> listed = list }
        idle()
        assertEquals(1, listed!!.size)

        prefs.edit().putString("pref_language", "en").commit()
        cydevex.edit().remove("usage_limit_min__work__com.example.game").commit()

        var restored: Boolean? = null
        BackupManager.restoreBackup(context, listed!!.single().id) { ok, _ -> restored = ok }
        idle()
        assertEquals(true, restored)
        assertEquals("de", prefs.getString("pref_language", null))
        assertEquals(30, cydevex.getInt("usage_limit_min__work__com.example.game", 0))
        // A restore leaves blocking off until the user turns it on again.
        assertFalse(cydevex.getBoolean("switch_mode_enabled", true))
    }

    /** Without a signed-in user nothing is stored, and the reason is reported. */
    @Test
    fun backupNeedsSignIn() {
        var result: Pair<Boolean, String?>? = null
        CloudSyncRuntime.createBackup(context, BackupSelection(setOf(Category.APP_PREFERENCES))) { ok, error -> result = ok to error }
        idle()
        assertEquals(false to context.getString(at.solmerel.cydevex.lite.R.string.cloud_sync_no_logged_in), result)
    }

    /** A partial backup restores only its categories and keeps the rest of the settings. */
    @Test
    fun partialRestoreKeepsOtherSettings() {
        signInWithDeviceAccount(context)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putString("pref_language", "de").putString("profile_current", "work").commit()
        var created: Boolean? = null
        CloudSyncRuntime.createBackup(context, BackupSelection(setOf(Category.APP_PREFERENCES))) { ok, _ -> created = ok }
        idle()
        assertTrue(created!!)
        prefs.edit().putString("pref_language", "en").putString("profile_current", "home").commit()

        var listed: List<CloudBackupMeta>? = null
        BackupManager.fetchBackups(context, 10L) { _, _, list -> listed = list }
        idle()
        BackupManager.restoreBackup(context, listed!!.single().id) { _, _ -> }
        idle()
        assertEquals("de", prefs.getString("pref_language", null))
        assertEquals("home", prefs.getString("profile_current", null))
    }
}
