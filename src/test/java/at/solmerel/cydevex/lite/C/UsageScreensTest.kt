/*
 * Runs the usage screens against one event set built before each test: Mail twice for 10 minutes
 * each, Maps once for 5 minutes, and two keyguard-hidden and screen-off pairs. Most tests build an
 * activity, wait in waitFor until background results appear as text, and check the rendered
 * strings. Others work the UI, through a toggle button, a toolbar menu item or an overview row,
 * and inspect the dialog that opens or the intent that was started.
 */
package at.solmerel.cydevex.lite.C

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import org.robolectric.shadows.ShadowDialog
import theming.ThemeColors
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import app.usage.NavigationUtils
import app.usage2.UsagePeriod
import at.solmerel.cydevex.lite.B.texts
import at.solmerel.cydevex.lite.C.UsageFixture.app
import at.solmerel.cydevex.lite.C.UsageFixture.today
import at.solmerel.cydevex.lite.C.UsageFixture.use
import at.solmerel.cydevex.lite.C.UsageFixture.waitFor
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeActivity
import at.solmerel.cydevex.lite.feature.usage.AppLaunchesActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import at.solmerel.cydevex.lite.feature.usage.CydevexOverviewActivity
import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlocksActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageScreensTest {
    @Before
    fun events() {
        // Grants access and installs the labelled apps before any event is added.
        UsageFixture.setUp()
        // Mail twice (20 min in all), Maps once (5 min); the screen was unlocked twice.
        use("com.example.mail", today(0, 10), today(0, 20))
        // Maps lies between Mail's two sessions, so Mail's 20 minutes come from two separate
        // sessions.
        use("com.example.maps", today(0, 25), today(0, 30))
        use("com.example.mail", today(0, 35), today(0, 45))
        val usm = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // Unlock 0:09 to screen-off 0:31 is 22 minutes, and 0:34 to 0:46 is 12; together 34
        // minutes, the "34m 00s" expected at 331 and 351.
        usm.addEvent("android", today(0, 9), UsageEvents.Event.KEYGUARD_HIDDEN)
        usm.addEvent("android", today(0, 31), UsageEvents.Event.SCREEN_NON_INTERACTIVE)
        usm.addEvent("android", today(0, 34), UsageEvents.Event.KEYGUARD_HIDDEN)
        usm.addEvent("android", today(0, 46), UsageEvents.Event.SCREEN_NON_INTERACTIVE)
    }

    /** The launches counted from the events, per app and in all. */
    @Test
    fun launches() {
        // The backfill runs before the screen opens; the expected total of 3 launches is Mail 2
        // plus Maps 1.
        NavigationUtils.backfillUsageHistoryIfNeeded(app)
        val activity = Robolectric.buildActivity(AppLaunchesActivity::class.java).setup().get()
        waitFor { "Mail" in texts(activity.content) }
        val shown = texts(activity.content)
        assertTrue(shown.toString(), shown.contains("3 launches"))
        assertTrue(shown.toString(), shown.any { it.startsWith("2 launches") })
        assertTrue(shown.toString(), shown.any { it.startsWith("1 launch") })
    }

    /** Two unlocks of 22 and 12 minutes. */
    @Test
    fun screenUnlocks() {
        val activity = Robolectric.buildActivity(ScreenUnlocksActivity::class.java).setup().get()
        // Waits for any text holding "unlocks", since the exact count is only asserted after.
        waitFor { texts(activity.content).any { it.contains("unlocks") } }
        val shown = texts(activity.content)
        assertTrue(shown.toString(), shown.contains("2 unlocks"))
        assertTrue(shown.toString(), shown.any { "34m 00s" in it })
    }

    /** A locked range's dialog shows with the accent-coloured buttons of every dialog. */
    @Test
    fun lockedRangeDialogIsStyled() {
        val activity = Robolectric.buildActivity(ScreenUnlocksActivity::class.java).setup().get()
        val group = UsageFixture.find(activity.window.decorView) { it is MaterialButtonToggleGroup } as MaterialButtonToggleGroup
        // Clicks the group's second button, which the test expects to open the locked-range
        // dialog.
        group.getChildAt(1).performClick()
        // Idling lets the click's work show the dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val accent = ThemeColors.primaryColor(dialog.context)
        // The positive button's accent is checked through its background tint, the negative
        // button's through its text colour.
        assertEquals(accent, dialog.getButton(DialogInterface.BUTTON_POSITIVE).backgroundTintList?.defaultColor)
        assertEquals(accent, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).currentTextColor)
    }

    /** Active time is the unlocked time. */
    @Test
    fun activeTime() {
        val activity = Robolectric.buildActivity(ActiveTimeActivity::class.java).setup().get()
        waitFor { texts(activity.content).contains("34m 00s") }
    }

    /** The usage list's rows with time and opens; a row opens the app's detail. */
    @Test
    fun usageListAndDetail() {
        val list = Robolectric.buildActivity(AppUsageActivity::class.java).setup().get()
        waitFor { "Mail" in texts(list.content) }
        val shown = texts(list.content)
        // 20 minutes is 10 + 10 from Mail's two sessions, and "2 opens" counts those sessions.
        assertTrue(shown.toString(), shown.contains("20m 00s") && shown.contains("2 opens"))

        val detail = Robolectric.buildActivity(AppUsageDetailActivity::class.java,
            AppUsageDetailActivity.intent(app, "com.example.mail", "Mail")).setup().get()
        // Written after the detail screen is built, so loadCounts at 366 has to read it again; the
        // key is "blocked_attempt_", the yyyymmdd day, then the package.
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
            .putInt("blocked_attempt_${UsageFixture.dayKey()}_com.example.mail", 3).commit()
        detail.loadCounts("com.example.mail", UsagePeriod.TODAY)
        // Waits for both results, because the attempts text and the chart values may arrive
        // separately.
        waitFor { detail.binding.attemptsText.text.endsWith("3") && detail.values.isNotEmpty() }
        assertEquals("Opened today: 2", detail.binding.opensText.text.toString())
        // Today's hourly chart holds the 20 minutes.
        assertEquals(20 * 60_000L, detail.values.sum())
    }

    /** The list's filter dialog sorts by least time first. */
    @Test
    fun usageListSort() {
        val list = Robolectric.buildActivity(AppUsageActivity::class.java).setup().get()
        waitFor { "Mail" in texts(list.content) }
        val toolbar = UsageFixture.find(list.window.decorView) { it is MaterialToolbar } as MaterialToolbar
        (toolbar.menu.getItem(0) as MenuItemImpl).invoke()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 of the sort list is expected to mean least time first; the listener is called
        // with null views because only the position is used here.
        dialog.findViewById<MaterialAutoCompleteTextView>(R.id.sort_filter)!!.onItemClickListener.onItemClick(null, null, 1, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Maps has 5 minutes against Mail's 20, so Maps must come first once the sort applies.
        waitFor { texts(list.content).let { "Maps" in it && it.indexOf("Maps") < it.indexOf("Mail") } }
    }

    /** The overview opens each statistics screen. */
    @Test
    fun overviewOpensScreens() {
        val overview = Robolectric.buildActivity(CydevexOverviewActivity::class.java).setup().get()
        // Only direct children of content are searched, and the first row whose texts include
        // "Most used apps" is taken.
        val row = (0 until overview.content.childCount).map { overview.content.getChildAt(it) }
            .first { "Most used apps" in texts(it) }
        row.performClick()
        // Robolectric records the started intent instead of launching it, so its component can be
        // compared.
        val started: Intent = shadowOf(overview).nextStartedActivity
        assertEquals(MostUsedAppsActivity::class.java.name, started.component?.className)
    }
}
