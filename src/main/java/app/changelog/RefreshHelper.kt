package app.changelog

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import app.startup.StartupTask
import at.solmerel.cydevex.lite.receiver.DPMReceiver

/** The uninstall self-block that device-owner installs apply while protection is on. */
object RefreshHelper {
    /** Applies or lifts the self-block for the current state and option (StartupTask kind 2). */
    @JvmStatic
    fun refresh(context: Context) {
        StartupTask(context, 2).run()
    }

    /** Whether the system reports this app as uninstall-blocked; null without owner rights. */
    @JvmStatic
    fun getManagedUninstallBlock(context: Context): Boolean? {
        val dpm = context.getSystemService(DevicePolicyManager::class.java) ?: return null
        if (!dpm.isDeviceOwnerApp(context.packageName) && !dpm.isProfileOwnerApp(context.packageName)) return null
        return runCatching {
            dpm.isUninstallBlocked(ComponentName(context, DPMReceiver::class.java), context.packageName)
        }.getOrNull()
    }
}
