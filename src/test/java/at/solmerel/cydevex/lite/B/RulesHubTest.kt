package at.solmerel.cydevex.lite.B

import at.solmerel.cydevex.lite.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesHubTest {
    /** The rules hub's bottom navigation goes to the tools hub. */
    @Test
    fun bottomNavigationOpensToolsHub() {
        val hub = start("at.solmerel.cydevex.lite.feature.tools.RulesHubActivity")
        hub.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.menu_hub
        assertEquals("at.solmerel.cydevex.lite.feature.tools.ActivityHubActivity", shadowOf(hub).nextStartedActivity.component?.className)
    }
}
