/*
 * Checks navigation out of the tools and rules hub screens. Tapping a tool card and selecting a
 * bottom navigation item each start another activity, read from the shadow's next started intent.
 */
package at.solmerel.cydevex.lite.F2

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.tools.ActivityHubActivity
import at.solmerel.cydevex.lite.feature.tools.RulesHubActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HubTest {
    /** A tool card opens its screen. */
    @Test
    fun cardsOpenTools() {
        val activity = Robolectric.buildActivity(ActivityHubActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.cardNfc).performClick()
        // Targets are compared by class name string, so moving or renaming the activity makes this
        // fail.
        assertEquals("at.solmerel.cydevex.lite.nfc.NfcWriterActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.cardWrap).performClick()
        assertEquals("at.solmerel.cydevex.lite.feature.picker.AppPickerActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The hubs' bottom navigation: the tools hub opens the rules hub, and the rules hub the tools hub. */
    @Test
    fun bottomNavigationGoesBetweenTheHubs() {
        val tools = Robolectric.buildActivity(ActivityHubActivity::class.java).setup().get()
        // Setting selectedItemId runs the item listener just as a tap would.
        tools.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.menu_rules
        val opened = shadowOf(tools).nextStartedActivity
        assertEquals(RulesHubActivity::class.java.name, opened.component!!.className)
        // The rules hub is built from the intent the tools hub started, so it starts with whatever
        // extras that intent carries.
        val rules = Robolectric.buildActivity(RulesHubActivity::class.java, opened).setup().get()
        rules.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.menu_hub
        assertEquals(ActivityHubActivity::class.java.name, shadowOf(rules).nextStartedActivity.component!!.className)
    }
}
