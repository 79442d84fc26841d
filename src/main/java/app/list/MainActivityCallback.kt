/*
 * Adapts one Function1 callback to two uses chosen by mode. For modes 0 and 1 it passes a clicked
 * AppDisplay to the activity's item-click handler. For any other mode it treats the argument as
 * Play update info and, when an update can be installed, reads the installed version code and
 * starts the changelog loader in the activity's lifecycle scope.
 */
package app.list

import androidx.core.content.pm.PackageInfoCompat
import android.os.Build
import androidx.lifecycle.lifecycleScope
import app.changelog.ChangelogLoader
import kotlinx.coroutines.launch
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class MainActivityCallback(
    @JvmField val activity: MainActivity,
    @JvmField val mode: Int,
) : Function1<Any?, Unit> {
    /**
     * The argument type depends on mode: AppDisplay for 0 and 1, AppUpdateInfo otherwise; a mismatch
     * throws ClassCastException.
     */
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val app = p1 as AppDisplay
                activity.onAppItemClick(app)
            }
            1 -> {
                val app = p1 as AppDisplay
                activity.onAppItemClick(app)
            }
            else -> {
                val updateInfo = p1 as AppUpdateInfo
                // Only an available update that allows a flexible or immediate update starts the
                // changelog load; everything else is ignored.
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    val updateTypeAllowed = updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) || updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                    if (updateTypeAllowed) {
                        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                        // From API 28 the long version code is read through PackageInfoCompat.
                        // Older releases only offer the deprecated int field, which is widened to
                        // Long so both branches give one type.
                        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            PackageInfoCompat.getLongVersionCode(packageInfo)
                        } else {
                            @Suppress("DEPRECATION")
                            packageInfo.versionCode.toLong()
                        }
                        // Launching in lifecycleScope ties the loader to the activity, so the
                        // coroutine is cancelled when the activity is destroyed.
                        activity.lifecycleScope.launch { ChangelogLoader(activity, versionCode, updateInfo).invoke(this) }
                    }
                }
            }
        }
    }
}
