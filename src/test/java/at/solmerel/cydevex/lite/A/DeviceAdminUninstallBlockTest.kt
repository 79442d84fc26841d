/*
 * Makes the app device owner through the DevicePolicyManager shadow, turns switch mode on and
 * opens the toggle options screen. Clicking the uninstall-friction row switches the option on and
 * then off. After each click the test asks DevicePolicyManager whether uninstalling this app is
 * blocked, expecting true after the first and false after the second.
 */
package at.solmerel.cydevex.lite.A

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.view.View
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import at.solmerel.cydevex.lite.receiver.DPMReceiver
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Device-admin side: as device owner, the uninstall-friction option blocks the app's own uninstall. */
@RunWith(RobolectricTestRunner::class)
class DeviceAdminUninstallBlockTest {
    @Test
    fun uninstallFrictionBlocksUninstallAsDeviceOwner() {
        val app = RuntimeEnvironment.getApplication()
        val admin = ComponentName(app, DPMReceiver::class.java)
        val dpm = app.getSystemService(DevicePolicyManager::class.java)
        // What "adb shell dpm set-device-owner", shown in advanced mode, does.
        shadowOf(dpm).setDeviceOwner(admin)
        SwitchModeManager.setEnabled(app, true)

        val options = Robolectric.buildActivity(ToggleOptionsActivity::class.java).setup().get()
        // The switch's parent row is clicked, as a user tapping the row would, not the switch
        // itself.
        val row = options.findViewById<SwitchMaterial>(R.id.swUninstallFriction).parent as View
        row.performClick()
        assertTrue(dpm.isUninstallBlocked(admin, app.packageName))
        row.performClick()
        assertFalse(dpm.isUninstallBlocked(admin, app.packageName))
    }
}
