package at.solmerel.cydevex.lite.D

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import app.cydevex.mode.SwitchModeManager
import app.startup.StartupTask
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher shortcuts the start-up work registers, as the launcher starts them. */
@RunWith(RobolectricTestRunner::class)
class LauncherShortcutsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The launcher starts the shortcut's intent; the activity the manifest resolves it to acts. */
    private fun launch(id: String): Activity {
        val intent = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single { it.id == id }.intent!!
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(target) as Class<Activity>, Intent(intent)).setup().get()
    }

    @Test
    fun enableShortcutTurnsProtectionOnAndNfcShortcutOpensTheWriter() {
        StartupTask(app, 7).run()
        // Switching on by hand is premium; the purchase is made here, in test code only.
        app.getSharedPreferences("cydevex_prefs", 0).edit().putBoolean("premium_from_play", true).commit()
        assertFalse(SwitchModeManager.isSwitchEnabled(app))
        assertTrue(launch("lite_enable_cydevex").isFinishing)
        assertTrue(SwitchModeManager.isSwitchEnabled(app))
        val router = launch("lite_nfc_write")
        assertEquals(NfcWriterActivity::class.java.name, shadowOf(router).nextStartedActivity.component!!.className)
    }
}
