/*
 * Checks the app-lock settings switch and the lock gate at start-up. Turning the switch on with
 * the gate locked opens a PIN dialog, whose EditText sits in the AlertDialog's custom frame.
 * Entering 2468 is expected to store that PIN, activate the lock and leave the switch checked, and
 * a pause and resume then starts no activity. The second test writes an enabled lock with PIN 4711
 * into cydevex_prefs and expects MainActivity to start AppLockActivity first.
 */
package at.solmerel.cydevex.lite.D

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import app.applock.AppLockGate
import app.applock.AppLockState
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.AppLockActivity
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import security.AppLockPrefs

/** The settings switch asks for a PIN and turns the lock on; a locked app starts behind the lock screen. */
@RunWith(RobolectricTestRunner::class)
class AppLockSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun switchingTheLockOnAsksForAPin() {
        // The gate is locked first, so the empty result at 446 is checked with the gate locked.
        AppLockGate.lock()
        val controller = Robolectric.buildActivity(AppLockSettingsActivity::class.java).setup()
        val activity = controller.get()
        val switch = activity.findViewById<SwitchMaterial>(R.id.switchAppLock)
        switch.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        ShadowLooper.idleMainLooper()
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("2468")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both values are read back from AppLockPrefs rather than from the switch, so the stored
        // state is what is tested.
        assertTrue(AppLockPrefs.isAppLockActive(activity))
        assertEquals("2468", AppLockPrefs.getPin(activity))
        assertTrue(switch.isChecked)
        // The screen that turned the lock on stays usable: no lock screen on its return.
        controller.pause().resume()
        // A null here means no activity, the lock screen included, was started on return.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aLockedAppStartsBehindTheLockScreen() {
        // Uses the same prefs file and keys as AppLockTest for an enabled lock.
        app.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit().putInt("onboarding_version", 200)
            .putBoolean("app_lock_enabled", true).putString("app_lock_pin", "4711").commit()
        AppLockGate.lock()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The lock screen must be the first activity that home starts.
        assertEquals(AppLockActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }
}
