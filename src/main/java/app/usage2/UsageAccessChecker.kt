/*
 * Reports whether the app-ops system allows usage-stats access for this app's own uid and package.
 */
package app.usage2

internal class UsageAccessChecker(private val activity: at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity) {
    fun check(): Boolean {
        val appOps = activity.getSystemService(android.content.Context.APP_OPS_SERVICE) as android.app.AppOpsManager
        val result = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), activity.packageName)
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, ignored and errored modes all return
        // false.
        return result == android.app.AppOpsManager.MODE_ALLOWED
    }
}
