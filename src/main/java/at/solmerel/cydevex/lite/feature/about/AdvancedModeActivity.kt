/*
 * Builds the advanced mode rows from this app's device policy role and the adb commands that grant
 * or remove it. getRows picks one role and passes it, together with a user value, the package name
 * and the commands, to StatsScreenAction kind 1 for CydevexUtils.buildRows.
 */
package at.solmerel.cydevex.lite.feature.about

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.Process
import app.about.tiles.AdbCommands
import app.about.tiles.InfoTile
import app.about.tiles.ManagedState
import app.about.tiles.RowListActivity
import app.statistics.StatsScreenAction
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.receiver.DPMReceiver
import cydevex.util.CydevexUtils

/** Advanced mode: device-admin / owner state and the adb commands that set it up (StatsScreenAction 1). */
class AdvancedModeActivity : RowListActivity() {
    /**
     * Both values are rebuilt from DPMReceiver on every read. The short flattened form drops the
     * package prefix from the class name when the class sits inside the package, which is the
     * component string that dpm accepts.
     */
    val adminComponentName: ComponentName get() = ComponentName(this, DPMReceiver::class.java)
    val adminFlatComponent: String get() = adminComponentName.flattenToShortString()

    override fun getScreenTitle() = getString(R.string.layout_pref_advanced_mode)

    override fun getRows(): List<InfoTile> {
        val dpm = getSystemService(DevicePolicyManager::class.java)
        // The checks run from device owner down to active admin, and the first true one wins. A
        // null DevicePolicyManager makes every check false, which yields the none state.
        val state = when {
            dpm?.isDeviceOwnerApp(packageName) == true -> ManagedState(getString(R.string.advanced_mode_state_device_owner), true)
            dpm?.isProfileOwnerApp(packageName) == true -> ManagedState(getString(R.string.advanced_mode_state_profile_owner), true)
            dpm?.isAdminActive(adminComponentName) == true -> ManagedState(getString(R.string.advanced_mode_state_admin), true)
            else -> ManagedState(getString(R.string.advanced_mode_state_none), false)
        }
        val commands = AdbCommands(
            deviceOwner = "adb shell dpm set-device-owner $adminFlatComponent",
            profileOwner = "adb shell dpm set-profile-owner $adminFlatComponent",
            removeAdmin = "adb shell dpm remove-active-admin $adminFlatComponent",
        )
        // The shown user value is the string form of the current UserHandle's hashCode.
        val user = (Process.myUserHandle().hashCode()).toString()
        return CydevexUtils.buildRows(StatsScreenAction(this, state, user, packageName, commands, 1))
    }
}
