/*
 * Calls PackageAddedReceiver.onReceive directly with package-added intents. Only profile "Work"
 * has auto-block turned on, and of three installs only the fresh one from another package may join
 * its list. An update (EXTRA_REPLACING) and the app's own package are left out, and "Default"
 * stays empty.
 */
package at.solmerel.cydevex.lite.A

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.cydevex.util.CydevexHelpers
import at.solmerel.cydevex.lite.platform.receiver.apps.PackageAddedReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A fresh install joins the blocked list of the profiles that auto-block new apps. */
@RunWith(RobolectricTestRunner::class)
class PackageAddedReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the intent the system sends on install, with a "package:" data URI and the replacing
     * flag.
     */
    private fun added(pkg: String, replacing: Boolean = false) =
        Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")).putExtra(Intent.EXTRA_REPLACING, replacing)

    @Test
    fun newInstallIsBlockedOnlyWhereTheProfileAsks() {
        // Writes the profile set and Work's auto-block flag straight into the preferences the
        // receiver reads.
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
            .putStringSet("profiles", setOf("Default", "Work"))
            .putBoolean("auto_block_new_apps_Work", true)
            .commit()
        val receiver = PackageAddedReceiver()
        receiver.onReceive(app, added("com.example.newgame"))
        // An update of an existing app is not a new install and must not be blocked.
        receiver.onReceive(app, added("com.example.updated", replacing = true))
        receiver.onReceive(app, added(app.packageName))
        assertEquals(setOf("com.example.newgame"), CydevexHelpers.getBlockedApps(app, "Work"))
        assertEquals(emptySet<String>(), CydevexHelpers.getBlockedApps(app, "Default"))
    }
}
