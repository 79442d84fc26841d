/*
 * Handles the app-access lock switch by storing false under lock_cydevex_app_access and unchecking
 * the switch whichever way the user flipped it, so this listener never turns the lock on; events
 * that arrive while the activity is updating its toggles are skipped.
 */
package app.handlers

import android.widget.CompoundButton
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import app.cydevex.util2.CydevexHelpers
import com.google.android.material.switchmaterial.SwitchMaterial

class AppAccessLockToggleListener(
    private val activity: ToggleOptionsActivity,
    private val host: ToggleOptionsActivity,
    private val switchView: SwitchMaterial,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (activity.isUpdatingToggles) return
        CydevexHelpers.setPrefBoolean(host, "lock_cydevex_app_access", false)
        switchView.isChecked = false
    }
}
