/*
 * Robolectric tests of SettingsActivity's navigation. They check that each root row starts its
 * screen, that a row can instead show a preference page whose entries start screens with extras,
 * that the battery entry asks for an exemption the manifest declares, that the bottom navigation
 * leads back to the root rows or to the hub, and that search gets focus and the keyboard. Started
 * intents are read through next, which removes each one from the shadow's queue, so every click is
 * matched to its own intent.
 */
package at.solmerel.cydevex.lite.D

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.handlers.PreferencesFragment
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity
import at.solmerel.cydevex.lite.feature.settings.DisplayShortcutsActivity
import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import at.solmerel.cydevex.lite.feature.tools.ManageKeysActivity
import at.solmerel.cydevex.lite.feature.tools.ActivityHubActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * Takes the next intent the activity started and removes it, so the next call sees the
     * following one.
     */
    private fun next(activity: SettingsActivity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun eachRootRowOpensItsScreen() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Pairs each root row id with the activity its click must start; the check compares class
        // names of the started component.
        val rows = mapOf(
            R.id.row_general to ToggleOptionsActivity::class.java,
            R.id.row_notifications to ManageKeysActivity::class.java,
            R.id.row_inputs to DisplayShortcutsActivity::class.java,
            R.id.row_appearance to PermissionsActivity::class.java,
            R.id.row_permissions to AppLockSettingsActivity::class.java,
            R.id.row_premium to PremiumInfoActivity::class.java,
        )
        // Each click is checked against the intent it just started, so a row that starts nothing
        // fails on the null component.
        for ((row, screen) in rows) {
            activity.findViewById<View>(row).performClick()
            assertEquals(screen.name, next(activity).component!!.className)
        }
    }

    @Test
    fun appearanceRowOpensItsPageAndAPreferenceOpensItsScreen() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // This row does not start an activity; it shows a preference page, and idling lets the
        // fragment transaction commit before the container is read.
        activity.findViewById<View>(R.id.row_quick_settings).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.container.visibility)
        val page = activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferencesFragment
        page.findPreference<Preference>("pref_display_options")!!.performClick()
        val intent = next(activity)
        assertEquals(ToggleOptionsActivity::class.java.name, intent.component!!.className)
        // The extra asks ToggleOptionsActivity to scroll to its display section.
        assertEquals("display", intent.getStringExtra("extra_scroll_to_section"))
    }

    @Test
    fun batteryRowAsksForAnExemptionTheAppMayRequest() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.row_about).performClick()
        ShadowLooper.idleMainLooper()
        val page = activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferencesFragment
        page.findPreference<Preference>("pref_battery_optimization")!!.performClick()
        // Android only honours this request action for apps that declare
        // REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, so the manifest is checked too.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, next(activity).action)
        val info = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
        assertTrue(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS in info.requestedPermissions!!)
    }

    @Test
    fun bottomNavOpensTheHubAndTheSettingsTabLeadsBackToTheRootRows() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // A page is opened first so that choosing the settings tab has a page to return from.
        activity.findViewById<View>(R.id.row_about).performClick()
        ShadowLooper.idleMainLooper()
        nav.selectedItemId = R.id.nav_settings
        ShadowLooper.idleMainLooper()
        // Choosing the settings tab while a page is open brings back the scroll view with the root
        // rows.
        assertEquals(View.VISIBLE, activity.rootScroll.visibility)
        // The hub tab starts another activity, and the selection is expected to stay on the
        // settings tab.
        nav.selectedItemId = R.id.menu_hub
        assertEquals(ActivityHubActivity::class.java.name, next(activity).component!!.className)
        assertEquals(R.id.nav_settings, nav.selectedItemId)
    }

    /** The search dialog gives its field the focus and opens the keyboard. */
    @Test
    fun searchFieldTakesTheFocusWithTheKeyboard() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Calls the options handler directly with a menu item that carries the search id, rather
        // than tapping a toolbar.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_search))
        ShadowLooper.idleMainLooper()
        val field = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<AutoCompleteTextView>(R.id.search_src_text)!!
        assertTrue(field.hasFocus())
        // The shadow InputMethodManager records whether the keyboard was asked to show.
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }
}
