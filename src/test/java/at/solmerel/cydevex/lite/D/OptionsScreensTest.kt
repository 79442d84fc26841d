package at.solmerel.cydevex.lite.D

import android.content.Context
import android.view.View
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OptionsScreensTest {
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

    @Test
    fun rowTapStoresTheOptionAndFeatureAccessIsLockedWhileBlocking() {
        val activity = Robolectric.buildActivity(ToggleOptionsActivity::class.java).setup().get()
        (activity.findViewById<SwitchMaterial>(R.id.swUninstallFriction).parent as View).performClick()
        assertTrue(prefs.getBoolean("pref_uninstall_friction", false))

        SwitchModeManager.setEnabled(activity, true)
        val enableOnly = activity.findViewById<SwitchMaterial>(R.id.swEnableOnly)
        enableOnly.isChecked = true
        assertFalse(enableOnly.isChecked)
        assertFalse(prefs.getBoolean("feature_access_enable_only", false))
    }
}
