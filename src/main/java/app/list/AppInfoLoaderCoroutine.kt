/*
 * Looks up each given package name through the package manager, turns it into a display entry, and
 * returns the entries sorted with ItemComparator(1). An installed package gets its label and
 * normalized icon, and falls back to the package name or the system default icon when either
 * lookup throws. A package the manager cannot find is kept as an unavailable entry. Duplicate
 * names in the input give duplicate entries.
 */
package app.list

import android.content.pm.PackageManager
import at.solmerel.cydevex.lite.ui.MainActivity
import app.sorting.ItemComparator

internal class AppInfoLoaderCoroutine(
    private val packageNames: List<String>,
    private val activity: MainActivity
) {
    suspend fun run(): List<AppDisplay> {
        // Sized to the input count, since exactly one entry is added per name.
        val entries = ArrayList<AppDisplay>(packageNames.size)
        for (packageName in packageNames) {
            val pm = activity.packageManager
            val default =
                activity.getDrawable(android.R.drawable.sym_def_app_icon)!!
            val entry = try {
                val info = pm.getApplicationInfo(packageName, 0)
                AppDisplay(
                    label = try {
                        pm.getApplicationLabel(info)?.toString() ?: packageName
                    } catch (_: Throwable) {
                        packageName
                    },
                    pkg = packageName,
                    icon = try {
                        activity.normalizeIcon(pm.getApplicationIcon(packageName))
                    } catch (_: Throwable) {
                        default
                    },
                    isAvailable = true
                )
            } catch (_: PackageManager.NameNotFoundException) {
                // Uninstalled packages are still listed, with the default icon.
                AppDisplay(
                    label = packageName,
                    pkg = packageName,
                    icon = default,
                    isAvailable = false
                )
            }
            entries.add(entry)
        }
        val sorter = ItemComparator(1)
        return entries.sortedWith(sorter)
    }
}
