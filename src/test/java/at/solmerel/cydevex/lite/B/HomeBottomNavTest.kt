/*
 * Launches MainActivity the way the launcher does and taps each bottom-navigation item in turn.
 * Each tap must start the matching hub or settings screen. That screen is then set up with the
 * same intent, so a crash on its first launch fails the test.
 */
package at.solmerel.cydevex.lite.B

import android.content.Context
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeBottomNavTest {
    /** Jobs 14 and 21: from the launcher's home screen the bottom navigation opens each hub and Settings. */
    @Test
    fun bottomNavigationOpensHubsAndSettings() {
        val app = RuntimeEnvironment.getApplication()
        // Stored before launch so MainActivity reads this onboarding version when it starts.
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit().putInt("onboarding_version", 200).commit()
        // The launch intent comes from the package manager, so the home screen starts from the
        // same intent the launcher sends.
        val home = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val nav = home.findViewById<BottomNavigationView>(R.id.bottomNav)
        for ((item, screen) in listOf(
            R.id.menu_rules to "feature.tools.RulesHubActivity",
            R.id.menu_hub to "feature.tools.ActivityHubActivity",
            R.id.nav_settings to "feature.settings.SettingsActivity",
        )) {
            // Setting selectedItemId fires the navigation listener. nextStartedActivity then pops
            // that start from the shadow's queue, so each pass of the loop sees only its own
            // screen.
            nav.selectedItemId = item
            val started = shadowOf(home).nextStartedActivity
            assertEquals("at.solmerel.cydevex.lite.$screen", started.component?.className)
            // The started screen is built and set up with its own intent, proving it opens without
            // throwing.
            start(started.component!!.className, started)
        }
    }
}
