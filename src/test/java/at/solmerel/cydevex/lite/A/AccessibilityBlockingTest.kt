/*
 * Runs CydevexAccessibilityService under Robolectric the way the system would. setUp installs
 * three fake packages, registers one as the home launcher, blocks the game in profile "Default"
 * and turns switch mode on. connect() starts the service and calls its protected
 * onServiceConnected through reflection. open() then delivers one window-state event and idles the
 * main looper so posted work runs, and startedBlocker() drains the started-activity queue looking
 * for BlockerActivity. Each test then checks the blocker intent's extras, counters in the
 * "cydevex_prefs" file, posted notifications or the blocked list.
 */
package at.solmerel.cydevex.lite.A

import android.accessibilityservice.AccessibilityService
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.profiles.util.CydevexUtils
import app.usage2.UsageStatsHelper
import apps.setUsageLimit
import at.solmerel.cydevex.lite.blocking.CydevexAccessibilityService
import at.solmerel.cydevex.lite.feature.blocker.BlockerActivity
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stats.recordProfileUsage
import java.time.Duration

/**
 * Jobs 4-7 and 10: the accessibility service started as the system starts it, fed the window
 * events of a blocked app, an allowed app, the launcher and the app itself.
 */
@RunWith(RobolectricTestRunner::class)
class AccessibilityBlockingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the code under test uses; tests write raw keys such as the rule
     * mode, temp_allow_ and friction flags into it directly.
     */
    private val prefs get() = app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
    private val blocked = "com.example.game"
    private val allowed = "com.example.notes"
    private val launcher = "com.example.launcher"

    @Before
    fun setUp() {
        // Usage totals are reset because the daily-limit test records its own usage and needs the
        // total to start at zero.
        stats.clearUsage(app)
        stats.clearProfileUsage(app)
        val pm = shadowOf(app.packageManager)
        for (p in listOf(blocked, allowed, launcher)) {
            pm.installPackage(PackageInfo().apply {
                packageName = p
                // The label is the last name segment, so the blocked app is labelled "game", which
                // the first test expects in the blocker's "label" extra.
                applicationInfo = ApplicationInfo().apply { packageName = p; nonLocalizedLabel = p.substringAfterLast('.') }
            })
        }
        // A MAIN/HOME/DEFAULT activity makes this package resolve as the home app; the tests
        // expect its opens to be neither blocked nor counted.
        val home = ComponentName(launcher, "$launcher.Home")
        pm.addActivityIfNotPresent(home)
        pm.addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        CydevexHelpers.saveBlockedApps(app, "Default", setOf(blocked))
        SwitchModeManager.setEnabled(app, true)
    }

    private fun connect(): CydevexAccessibilityService {
        val service = Robolectric.setupService(CydevexAccessibilityService::class.java)
        // onServiceConnected is protected in AccessibilityService, so it is made accessible and
        // invoked directly.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(service)
        idle()
        return service
    }

    /**
     * 300 ms covers short delayed posts after each event; the session test idles a further second
     * itself to reach the heartbeat.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun open(service: CydevexAccessibilityService, pkg: String, vararg text: String) {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = pkg
            // Extra strings go into the event's text list; the uninstall-friction test uses them
            // to describe the settings screen that is showing.
            text.forEach { getText().add(it) }
        })
        idle()
    }

    /**
     * nextStartedActivity returns null once the queue is empty, which ends the sequence. Every
     * intent read is consumed, including ones that are not the blocker, so a later call sees only
     * activities started after this one.
     */
    private fun startedBlocker(): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == BlockerActivity::class.java.name }

    /**
     * Adds up every preference whose key starts with prefix and ends with "_pkg", whatever lies
     * between; each such value must be a Number or the cast throws.
     */
    private fun countKeys(prefix: String, pkg: String) =
        prefs.all.filterKeys { it.startsWith(prefix) && it.endsWith("_$pkg") }.values.sumOf { (it as Number).toInt() }

    @Test
    fun blockedAppGetsTheBlockerAndIsCounted() {
        val service = connect()
        open(service, blocked)
        val blocker = startedBlocker()!!
        assertEquals(blocked, blocker.getStringExtra("pkg"))
        assertEquals("game", blocker.getStringExtra("label"))
        // One open of the blocked app is counted, and both the blocked-count and attempt counters
        // rise by one.
        assertEquals(1, CydevexUtils.getOpenCount(app, "Default", blocked))
        assertEquals(1, countKeys("blocked_count_", blocked))
        assertEquals(1, countKeys("blocked_attempt_", blocked))
        // The shadow ActivityManager records the package passed to killBackgroundProcesses, so the
        // game was sent to the background.
        assertEquals(blocked, shadowOf(app.getSystemService(ActivityManager::class.java)).backgroundPackage)
    }

    @Test
    fun allowedAppLauncherAndOwnAppAreNotBlocked() {
        val service = connect()
        open(service, allowed)
        open(service, launcher)
        open(service, app.packageName)
        assertNull(startedBlocker())
        // The allowed app counts one open while the launcher counts none; the app's own package
        // also starts no blocker.
        assertEquals(1, CydevexUtils.getOpenCount(app, "Default", allowed))
        assertEquals(0, CydevexUtils.getOpenCount(app, "Default", launcher))
    }

    @Test
    fun allowModeBlocksLauncherAppsNotOnTheList() {
        // With "allow_selected" the rule turns round: only the allowed set may open, so the game
        // is blocked even though it stays on the blocked list too.
        prefs.edit().putString("profile_rule_mode__Default", "allow_selected")
            .putStringSet(CydevexHelpers.allowedAppsKey("Default"), setOf(allowed)).commit()
        val pm = shadowOf(app.packageManager)
        // Both apps get a LAUNCHER activity, since this mode only concerns apps that can be
        // launched from the home screen.
        for (p in listOf(blocked, allowed)) {
            val main = ComponentName(p, "$p.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val service = connect()
        open(service, allowed)
        assertNull(startedBlocker())
        open(service, blocked)
        assertEquals(blocked, startedBlocker()!!.getStringExtra("pkg"))
    }

    @Test
    fun openLimitBlocksTheOpenAfterTheLimit() {
        // With a limit of 1 the first open passes (count 1); the second open, after going through
        // the launcher, is blocked and still counted, giving 2.
        CydevexUtils.setAttemptLimit(app, "Default", blocked, 1)
        val service = connect()
        open(service, blocked)
        assertNull(startedBlocker())
        // Switching to the launcher in between makes the next event a new open of the game rather
        // than the same window again.
        open(service, launcher)
        open(service, blocked)
        assertEquals(blocked, startedBlocker()!!.getStringExtra("pkg"))
        assertEquals(2, CydevexUtils.getOpenCount(app, "Default", blocked))
    }

    /**
     * Collects every TextInputEditText depth-first in child order, so an index picks a field by
     * its place in the dialog's layout.
     */
    private fun fields(view: android.view.View): List<TextInputEditText> = when (view) {
        is TextInputEditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { fields(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun sessionLimitFromTheLimitDialogBlocksOnceTheSessionRunsOver() {
        // A real activity hosts the limit dialog; the positive button saves the one-minute session
        // limit before the service is connected.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        UsageStatsHelper.openLimitDialog(host, blocked, "game", null, null)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fields(dialog.window!!.decorView)[2].setText("1") // minutes per session
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val service = connect()
        open(service, blocked)
        assertNull(startedBlocker())
        // The session has run for a minute when the 1 s heartbeat next measures it.
        service.sessionStartMs -= 60_000L
        // Idling a full second lets the heartbeat run once and compare the shifted start time with
        // the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(blocked, startedBlocker()!!.getStringExtra("pkg"))
    }

    @Test
    fun dailyLimitBlocksAndNotifiesOnce() {
        // Granted so the limit notification can be posted on this API level.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        setUsageLimit(app, "Default", blocked, 1)
        // Usage already recorded reaches the limit set above, so the very first open is blocked.
        recordProfileUsage(app, "Default", blocked, 60_000L)
        val service = connect()
        open(service, blocked)
        assertEquals(blocked, startedBlocker()!!.getStringExtra("pkg"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.count { it.channelId == "limit_reached" })
        // A "limit_reached_" key marks that the notice was sent; the later open finds it, so the
        // count of "limit_reached" notifications stays at 1.
        assertTrue(prefs.all.keys.any { it.startsWith("limit_reached_") })
        open(service, launcher)
        open(service, blocked)
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.count { it.channelId == "limit_reached" })
    }

    @Test
    fun offSwitchAndTemporaryAllowLetTheAppOpen() {
        val service = connect()
        // Switched off after connecting, so the service must read the switch on each event rather
        // than only at start.
        SwitchModeManager.setEnabled(app, false)
        open(service, blocked)
        assertNull(startedBlocker())
        SwitchModeManager.setEnabled(app, true)
        // temp_allow_ holds an expiry time in milliseconds; one minute ahead lets the app open.
        prefs.edit().putLong("temp_allow_$blocked", System.currentTimeMillis() + 60_000L).commit()
        open(service, launcher)
        open(service, blocked)
        assertNull(startedBlocker())
        // An expiry one millisecond in the past no longer allows the app; the service blocks it
        // and removes the stale key, which the last assertion checks.
        prefs.edit().putLong("temp_allow_$blocked", System.currentTimeMillis() - 1L).commit()
        open(service, launcher)
        open(service, blocked)
        assertEquals(blocked, startedBlocker()!!.getStringExtra("pkg"))
        assertTrue(!prefs.contains("temp_allow_$blocked"))
    }

    @Test
    fun emergencyBypassLetsTheAppOpen() {
        // activateEmergencyBypass returns true when it takes effect; the service then lets the
        // blocked app through.
        assertTrue(CydevexHelpers.activateEmergencyBypass(app))
        open(connect(), blocked)
        assertNull(startedBlocker())
    }

    @Test
    fun uninstallFrictionCoversTheAppInfoScreen() {
        val service = connect()
        // Settings showing this app's info and uninstall text passes while the friction option is
        // off.
        open(service, "com.android.settings", "Cydevex Lite", "App info", "Uninstall")
        assertNull(startedBlocker())
        prefs.edit().putBoolean("pref_uninstall_friction", true).commit()
        open(service, launcher)
        open(service, "com.android.settings", "Cydevex Lite", "App info", "Uninstall")
        val blocker = startedBlocker()!!
        assertEquals("com.android.settings", blocker.getStringExtra("pkg"))
        // The blocker covers the settings screen and is told to press back once after the user
        // acknowledges.
        assertEquals(1, blocker.getIntExtra("post_ack_back_count", 0))
    }

    @Test
    fun newlyInstalledAppIsAutoBlocked() {
        prefs.edit().putBoolean("auto_block_new_apps_Default", true).commit()
        connect()
        // With auto-block on for "Default", the package-added broadcast, once the looper is idled,
        // puts the new package on that profile's blocked list.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newgame")))
        idle()
        assertTrue("com.example.newgame" in CydevexHelpers.getBlockedApps(app, "Default"))
    }
}
