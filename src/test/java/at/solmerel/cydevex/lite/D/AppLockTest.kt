/*
 * Drives AppLockActivity directly. With a lock and PIN 4711 in cydevex_prefs, a wrong PIN leaves
 * the shared AppLockState.unlocked false and the screen open, and the right PIN sets it and
 * finishes the screen. Without a lock, creating the screen alone is expected to set the flag and
 * finish with the fade_out exit animation.
 */
package at.solmerel.cydevex.lite.D

import android.content.Context
import android.widget.EditText
import app.applock.AppLockState
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.AppLockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLockTest {
    @Test
    fun lockScreenOpensOnlyWithTheRightPin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("app_lock_enabled", true).putString("app_lock_pin", "4711").commit()
        // unlocked is shared static state, so it is reset here to make the result depend on the
        // PINs entered below.
        AppLockState.unlocked.set(false)
        val activity = Robolectric.buildActivity(AppLockActivity::class.java).setup().get()
        val pin = activity.findViewById<EditText>(R.id.appLockPassword)
        pin.setText("1234")
        activity.findViewById<android.view.View>(R.id.appLockUnlock).performClick()
        // 1234 must change nothing: still locked and not finishing.
        assertFalse(AppLockState.unlocked.get())
        assertFalse(activity.isFinishing)
        pin.setText("4711")
        activity.findViewById<android.view.View>(R.id.appLockUnlock).performClick()
        assertTrue(AppLockState.unlocked.get())
        assertTrue(activity.isFinishing)
    }

    /** With no lock on, the screen closes at once with the app's fade. */
    @Test
    fun withoutALockTheScreenFadesOut() {
        // Only create() runs, so finishing and unlocking must already happen during onCreate.
        val activity = Robolectric.buildActivity(AppLockActivity::class.java).create().get()
        assertTrue(AppLockState.unlocked.get())
        assertTrue(activity.isFinishing)
        // Robolectric records the exit animation passed to overridePendingTransition.
        assertEquals(android.R.anim.fade_out, shadowOf(activity).pendingTransitionExitAnimationResourceId)
    }
}
