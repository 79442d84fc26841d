/*
 * One Robolectric test builds PermissionsActivity and checks its status text before and after the
 * accessibility service is switched on in the system settings, using pause and resume to trigger
 * the re-check. It then checks that two of its buttons start the system settings screens for usage
 * access and for notification listeners.
 */
package at.solmerel.cydevex.lite.D

import android.provider.Settings
import android.view.View
import android.widget.TextView
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The rows show what is granted, re-checked on return, and open the system screens. */
@RunWith(RobolectricTestRunner::class)
class PermissionsScreenTest {
    @Test
    fun rowsShowTheGrantedStateAndOpenTheSystemScreens() {
        val controller = Robolectric.buildActivity(PermissionsActivity::class.java).setup()
        val activity = controller.get()
        // Drains work posted while the screen starts, so the status line is filled in before it is
        // read.
        ShadowLooper.idleMainLooper()
        val status = activity.findViewById<TextView>(R.id.tvPermissionStatus)
        val accessibility = activity.getString(R.string.perm_accessibility)
        // The first argument prints the actual status text if the check fails.
        assertTrue(status.text.toString(), status.text.contains(activity.getString(R.string.perm_missing, accessibility)))

        // Accessibility switched on in the system settings; the screen re-checks when the user returns.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${activity.packageName}/.blocking.CydevexAccessibilityService")
        // Returning to the screen runs the permission check again; without this the status would
        // still say missing.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(status.text.toString(), status.text.contains(activity.getString(R.string.perm_granted, accessibility)))

        activity.findViewById<View>(R.id.btnPermUsage).performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        activity.findViewById<View>(R.id.btnPermListener).performClick()
        // The action is compared as a literal string.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }
}
