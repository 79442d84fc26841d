/*
 * Shared Robolectric setup for the usage tests. It grants or denies this app's usage-stats app-op,
 * installs three labelled packages, and turns each use into a resume and pause event in the shadow
 * UsageStatsManager. Tests call setUp first, then add events with use and today, then build a
 * screen and block in waitFor while the main looper runs the work posted back to it.
 */
package at.solmerel.cydevex.lite.C

import android.app.AppOpsManager
import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Usage access granted, three apps installed, and their foreground events today. */
object UsageFixture {
    /**
     * Read through RuntimeEnvironment on each access, so it is always the current test's
     * application.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Today at [hour]:[minute]. */
    fun today(hour: Int, minute: Int): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Today as yyyymmdd in an Int, e.g. 5 March 2026 gives 2026*10000 + 3*100 + 5 = 20260305;
     * Calendar.MONTH counts from zero, hence the +1.
     */
    fun dayKey(): Int = Calendar.getInstance().let { it.get(Calendar.YEAR) * 10000 + (it.get(Calendar.MONTH) + 1) * 100 + it.get(Calendar.DAY_OF_MONTH) }

    fun setUp(granted: Boolean = true) {
        val appOps = app.getSystemService(AppOpsManager::class.java)
        // Denial is MODE_IGNORED, not MODE_ERRORED.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName,
            if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)
        for ((pkg, label) in listOf("com.example.mail" to "Mail", "com.example.maps" to "Maps", "com.example.chat" to "Chat")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                // nonLocalizedLabel supplies the "Mail", "Maps" and "Chat" names the screens show;
                // flags 0 sets no system flag.
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = 0 }
            })
        }
    }

    /** Opens [pkg] from [from] to [to]. */
    fun use(pkg: String, from: Long, to: Long) {
        val usm = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // A session is this resume paired with the pause at [to]; each call adds exactly one pair.
        usm.addEvent(pkg, from, UsageEvents.Event.ACTIVITY_RESUMED)
        usm.addEvent(pkg, to, UsageEvents.Event.ACTIVITY_PAUSED)
    }

    /** Runs the main looper until [done] holds (work on background threads posts back to it). */
    fun waitFor(done: () -> Boolean) {
        // Ten seconds in all; check then throws IllegalStateException with "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives background threads time to post their results before the next check.
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first and pre-order: the view itself is tried before its children, and the first match
     * wins; null if none.
     */
    fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }
}
