package at.solmerel.cydevex.lite.F2

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.tools.ActivityHubActivity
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
        assertEquals("at.solmerel.cydevex.lite.nfc.NfcWriterActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.cardWrap).performClick()
        assertEquals("at.solmerel.cydevex.lite.feature.picker.AppPickerActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The tools hub's bottom navigation goes to the rules hub. */
    @Test
    fun bottomNavigationOpensRulesHub() {
        val activity = Robolectric.buildActivity(ActivityHubActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.menu_rules
        assertEquals("at.solmerel.cydevex.lite.feature.tools.RulesHubActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
