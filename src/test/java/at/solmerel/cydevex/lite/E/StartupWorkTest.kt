package at.solmerel.cydevex.lite.E

import android.content.Context
import app.startup.StartupTask
import at.solmerel.cydevex.lite.app.CydevexLiteApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start-up work the Application queues (state reconcile, then the launcher shortcuts). */
@RunWith(RobolectricTestRunner::class)
class StartupWorkTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startupWorkRegistersShortcutsOnce() {
        // Kind 3 (reconcile) opens the statistics archive, a process-wide store other tests own,
        // so only the shortcut step runs here.
        assertEquals(true, app is CydevexLiteApp)
        StartupTask(app, 7).run()
        val prefs = app.getSharedPreferences("cydevex_shortcuts", Context.MODE_PRIVATE)
        assertEquals("227:lite_enable_nfc", prefs.getString("registered_spec", null))
    }
}
