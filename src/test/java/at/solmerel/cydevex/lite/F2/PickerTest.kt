/*
 * Tests AppPickerActivity, which ticks apps into a profile's blocked or allowed list. Before each
 * test, three launcher apps are added to the shadow package manager. open() starts the picker for
 * profile "Default" and waits for its app list to load off the main thread. row() lays out the
 * list to reach one app's view holder. Tests then tick rows or press buttons and read back the
 * stored lists, limits and rule mode through the app's helpers.
 */
package at.solmerel.cydevex.lite.F2

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.applist.AppViewHolder
import app.cydevex.util.CydevexHelpers
import app.profiles.util.CydevexUtils
import app.util.ParcelUtils
import apps.getUsageLimitMinutes
import apps.setUsageLimit
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    /**
     * Listed in label order, since pickAndSave expects allItems to give the labels exactly so.
     */
    private val apps = listOf("com.example.chat" to "Chat", "com.example.game" to "Game", "com.example.video" to "Video")

    @Before
    fun installApps() {
        for ((pkg, label) in apps) install(pkg, label)
    }

    /**
     * Registers a launcher entry with a plain label for the package, which the picker then lists;
     * the protected-app tests add com.android.settings the same way.
     */
    private fun install(pkg: String, label: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        pm.addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app }
        })
    }

    private fun open(): AppPickerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AppPickerActivity::class.java)
            .putExtra("extra_profile_name", "Default")
        val activity = Robolectric.buildActivity(AppPickerActivity::class.java, intent).setup().get()
        // The list loads on a thread and is handed to the screen on the main thread.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.allItems.isNotEmpty()) return activity
            Thread.sleep(20)
        }
        error("the app list never loaded")
    }

    /**
     * The list is laid out at a fixed size so its view holders are bound. A package missing from
     * the current list gives index -1, no holder and a failed cast.
     */
    private fun row(activity: AppPickerActivity, pkg: String): AppViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.appsRecyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        val index = activity.adapter.currentList.indexOfFirst { it.packageName == pkg }
        return list.findViewHolderForAdapterPosition(index) as AppViewHolder
    }

    /** Tick two apps and save: they become the profile's blocked apps. */
    @Test
    fun pickAndSave() {
        val activity = open()
        assertEquals(apps.map { it.second }, activity.allItems.map { it.label })
        row(activity, "com.example.chat").checkBox.performClick()
        row(activity, "com.example.game").checkBox.performClick()
        assertEquals(2, activity.adapter.getSelectedCount())
        activity.findViewById<android.view.View>(R.id.selectByAppButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The two ticked packages form the whole stored blocked set; Video, left unticked, is
        // absent.
        assertEquals(setOf("com.example.chat", "com.example.game"), CydevexHelpers.getBlockedApps(activity, "Default"))
        assertTrue(activity.isFinishing)
    }

    /** Select all in block mode stores the selection as the blocked list and ticks auto-block. */
    @Test
    fun selectAllSavesSelection() {
        val activity = open()
        // Pressing saveButton selects every listed app and stores the selection at once, so all
        // three packages become blocked.
        activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        assertEquals(apps.map { it.first }.toSet(), CydevexHelpers.getBlockedApps(activity, "Default"))
        // The auto-block checkbox is expected to be ticked by the same action.
        assertTrue(activity.findViewById<CheckBox>(R.id.selectCommonAppsButton).isChecked)
        assertEquals(3, activity.adapter.getSelectedCount())
    }

    /** The search field narrows the list by name. */
    @Test
    fun search() {
        val activity = open()
        activity.findViewById<android.widget.EditText>(R.id.searchEditText).setText("gam")
        // The list diff runs off the main thread.
        var tries = 0
        // The loop stops once exactly one row is left, or after 100 tries; "gam" matches only
        // Game.
        while (activity.adapter.currentList.size != 1 && tries++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("com.example.game"), activity.adapter.currentList.map { it.packageName })
        val prefs = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        // Searching alone must not write the profile's blocked list, which is kept under
        // blocked_apps_Default.
        assertTrue(prefs.getStringSet("blocked_apps_Default", emptySet())!!.isEmpty())
    }

    /** Allow mode: the status notification names it at once; the ticked apps are saved as the profile's allowed apps, and the mode is kept. */
    @Test
    fun allowModeSavesAllowedApps() {
        val context = RuntimeEnvironment.getApplication()
        // The notification permission and the persistent status preference are set first, so the
        // picker has a status notification to update.
        shadowOf(context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_persistent_status_notification", true).commit()
        val activity = open()
        activity.findViewById<android.view.View>(R.id.modeAllowSelected).performClick()
        val status = shadowOf(context.getSystemService(android.app.NotificationManager::class.java)).getNotification(9002)
        // Right after switching to allow mode nothing is ticked, so the text must carry the
        // zero-apps form of the allowed-apps plural.
        assertTrue(status.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)!!.contains(context.resources.getQuantityString(R.plurals.status_allowed_apps, 0, 0)))
        row(activity, "com.example.chat").checkBox.performClick()
        activity.findViewById<android.view.View>(R.id.selectByAppButton).performClick()
        assertEquals(setOf("com.example.chat"), CydevexHelpers.getAllowedApps(activity, "Default"))
        // The profile's rule mode stays allow_selected after saving.
        assertEquals("allow_selected", ParcelUtils.getProfileRuleMode(activity, "Default"))
    }

    /** Clear takes the ticks away and resets the limits of the apps it deselects. */
    @Test
    fun clearResetsLimits() {
        val context = RuntimeEnvironment.getApplication()
        // Chat starts ticked with a 30-minute usage limit and an attempt limit of 3; clearing must
        // bring both to 0.
        CydevexHelpers.saveBlockedApps(context, "Default", setOf("com.example.chat"))
        setUsageLimit(context, "Default", "com.example.chat", 30)
        CydevexUtils.setAttemptLimit(context, "Default", "com.example.chat", 3)
        val activity = open()
        activity.findViewById<android.view.View>(R.id.clearSelectionButton).performClick()
        assertEquals(0, activity.adapter.getSelectedCount())
        assertEquals(0, getUsageLimitMinutes(context, "Default", "com.example.chat"))
        assertEquals(0, CydevexUtils.getAttemptLimit(context, "Default", "com.example.chat"))
    }

    /** Ticking a protected app shows the protected-app warning, and the app stays unticked. */
    @Test
    fun protectedAppIsRefused() {
        install("com.android.settings", "Settings")
        val activity = open()
        row(activity, "com.android.settings").checkBox.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("com.android.settings" in activity.adapter.selectedPackages)
    }

    /** With advanced mode and an emergency PIN on, a protected app can be allowed, twice confirmed, and is ticked. */
    @Test
    fun protectedAppIsAllowedInAdvancedMode() {
        // Advanced mode and an emergency PIN are both set, which is the precondition for the allow
        // path.
        RuntimeEnvironment.getApplication().getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("pref_advanced_mode_enabled", true).putString("pref_emergency_pin", "4711").commit()
        install("com.android.settings", "Settings")
        val activity = open()
        row(activity, "com.android.settings").checkBox.performClick()
        // Allow, then the second confirmation.
        repeat(2) {
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("com.android.settings" in activity.adapter.selectedPackages)
    }
}
