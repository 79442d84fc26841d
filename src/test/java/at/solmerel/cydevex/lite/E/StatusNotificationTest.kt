package at.solmerel.cydevex.lite.E

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.blocking.OemAccessibilityKeepAliveService
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import at.solmerel.cydevex.lite.ui.MainActivity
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
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper

/** The status notification follows its switch and the protection state; the OEM keep-alive service follows the state. */
@RunWith(RobolectricTestRunner::class)
class StatusNotificationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun protectionOn() {
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit().putInt("onboarding_version", 200).commit()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        SwitchModeManager.setEnabled(app, true)
    }

    private fun status(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(9002)

    private fun title() = status()!!.extras.getString(Notification.EXTRA_TITLE)

    @Test
    fun statusNotificationFollowsItsSwitchAndTheState() {
        val options = Robolectric.buildActivity(ToggleOptionsActivity::class.java).setup().get()
        val row = options.findViewById<View>(R.id.swStatusNotification).parent as View
        row.performClick()
        assertEquals(app.getString(R.string.status_on_title), title())

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.switchEnabled.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.status_off_title), title())

        row.performClick()
        assertNull(status())
    }

    @Test
    fun oemKeepAliveRunsWhileProtectionIsOn() {
        ShadowBuild.setManufacturer("vivo")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/.blocking.CydevexAccessibilityService")
        app.getSharedPreferences("cydevex_runtime", Context.MODE_PRIVATE).edit()
            .putBoolean("a11y_connected", true).putLong("a11y_last_heartbeat_ms", SystemClock.elapsedRealtime()).commit()

        val keepAlive = OemAccessibilityKeepAliveService::class.java.name
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val started = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == keepAlive }
        // Android then runs it in the foreground.
        val service = Robolectric.buildService(OemAccessibilityKeepAliveService::class.java, started!!).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached)

        home.switchEnabled.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(keepAlive in generateSequence { shadowOf(app).nextStoppedService }.map { it.component?.className })
    }
}
