/*
 * Marks an app as ignored in IgnoredUsageAppsActivity, then checks the stored package set and
 * AppUsageActivity. Each toggleAndSave call opens a fresh screen, taps rows by their labels and
 * presses Save, so every call is one full round of the screen. Usage comes from UsageFixture's
 * recorded sessions, and the launcher entries that provide the screen's apps are registered with
 * the shadow package manager.
 */
package at.solmerel.cydevex.lite.C

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.TextView
import app.cydevex.util3.CydevexUtils
import at.solmerel.cydevex.lite.B.texts
import at.solmerel.cydevex.lite.C.UsageFixture.app
import at.solmerel.cydevex.lite.C.UsageFixture.find
import at.solmerel.cydevex.lite.C.UsageFixture.today
import at.solmerel.cydevex.lite.C.UsageFixture.use
import at.solmerel.cydevex.lite.C.UsageFixture.waitFor
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.usage.AppUsageActivity
import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An app added to the ignored list leaves the usage list; removing it saves an empty list. */
@RunWith(RobolectricTestRunner::class)
class IgnoredAppsTest {
    /**
     * The ignored packages are stored as a string set under usage_insights_ignored_packages.
     */
    private fun ignored() = CydevexUtils.getStringSet(app, "usage_insights_ignored_packages")

    /** Opens the screen, taps the rows named [labels], saves. */
    private fun toggleAndSave(vararg labels: String) {
        val screen = Robolectric.buildActivity(IgnoredUsageAppsActivity::class.java).setup().get()
        val root = screen.window.decorView
        // The rows appear only after the screen loads its apps, so it waits for the Maps title
        // before tapping anything.
        waitFor { find(root) { it.id == R.id.appTitle && (it as TextView).text == "Maps" } != null }
        for (label in labels) {
            var row: View = find(root) { it.id == R.id.appTitle && (it as TextView).text == label }!!
            // The tap goes to the enclosing card, found by climbing from the title view to the
            // view with id appCard.
            while (row.id != R.id.appCard) row = row.parent as View
            row.performClick()
        }
        // Save is found by its text, so a renamed string resource changes which view is clicked.
        find(root) { it is TextView && it.text == screen.getString(R.string.save) }!!.performClick()
    }

    @Test
    fun anIgnoredAppLeavesTheUsageList() {
        // UsageFixture.setUp must run before the sessions below are recorded.
        UsageFixture.setUp()
        // The screen offers the launcher's apps.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        for (pkg in listOf("com.example.mail", "com.example.maps")) {
            shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" }
            })
        }
        // Both apps get a session today, so each would appear in the usage list unless ignored.
        use("com.example.mail", today(0, 10), today(0, 20))
        use("com.example.maps", today(0, 25), today(0, 30))

        toggleAndSave("Mail")
        assertEquals(setOf("com.example.mail"), ignored())
        val list = Robolectric.buildActivity(AppUsageActivity::class.java).setup().get()
        // The usage list also loads later, so it waits for Maps before checking that Mail is
        // absent.
        waitFor { "Maps" in texts(list.content) }
        assertFalse(texts(list.content).toString(), "Mail" in texts(list.content))

        // Saving with no taps keeps the stored set as it was.
        toggleAndSave()
        assertEquals(setOf("com.example.mail"), ignored())
        // Tapping Mail again unselects it, and saving then stores an empty set.
        toggleAndSave("Mail")
        assertEquals(emptySet<String>(), ignored())
    }
}
