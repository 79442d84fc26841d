package app.applist

import android.content.Intent
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.changelog.BlockedAppChecker
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/**
 * Loads the installed apps that have a launcher entry (the app itself left out), sorted by label,
 * on a background thread; apps of the profile that are no longer installed stay listed as
 * unavailable. The list is handed to the screen on the main thread by [PickerSetupTask].
 */
class AppLoader(
    private val activity: AppPickerActivity,
    private val selectedPackages: Set<String>,
    private val list: RecyclerView,
    private val searchField: TextInputEditText,
    private val footerButton: Button,
    private val actionButton: MaterialButton,
) : Runnable {
    override fun run() {
        val pm = activity.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val installed = pm.queryIntentActivities(launcher, 0)
            .map { it.activityInfo.applicationInfo }
            .filter { it.packageName != activity.packageName }
            .distinctBy { it.packageName }
            .map { info ->
                AppEntry(
                    packageName = info.packageName,
                    label = pm.getApplicationLabel(info).toString(),
                    blockSafety = BlockedAppChecker.getRiskInfo(activity, info.packageName),
                )
            }
        val known = installed.mapTo(HashSet()) { it.packageName }
        val missing = selectedPackages.filter { it !in known }
            .map { AppEntry(packageName = it, label = it, isAvailable = false) }
        val items = (installed + missing).sortedBy { it.lowerLabel }
        val state = HomeActivityData(items, items.count { it.packageName in selectedPackages })
        activity.runOnUiThread(
            PickerSetupTask(activity, selectedPackages, state, list, searchField, footerButton, actionButton),
        )
    }
}

/** The loaded picker list and how many of its apps the profile already has. */
data class HomeActivityData(val items: List<AppEntry>, val count: Int)
