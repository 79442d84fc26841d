/*
 * Saves one of two switch settings, chosen by kind: 0 writes the autostart flag, and any other
 * value writes the emergency bypass flag to cydevex_prefs and clears its timer state when the
 * switch is turned off.
 */
package app.handlers

import android.content.Context
import android.widget.CompoundButton
import androidx.core.content.edit
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity

class ContextPrefToggleListener(
    private val context: ToggleOptionsActivity,
    private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (kind == 0) {
            // Autostart is kept in its own preferences file, separate from cydevex_prefs.
            context
                .getSharedPreferences("cydevex_autostart", Context.MODE_PRIVATE)
                .edit {
                    putBoolean("autostart_enabled", isChecked)
                }
        } else {
            val prefs = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            prefs.edit {
                putBoolean("emergency_bypass_feature_enabled", isChecked)
                // Turning the bypass off resets its end time, paused flag and paused remainder in
                // the same edit, so a later re-enable starts with no leftover window.
                if (!isChecked) {
                    putLong("emergency_bypass_until", 0L)
                    putBoolean("emergency_bypass_paused", false)
                    putLong("emergency_bypass_paused_remaining_ms", 0L)
                }
            }
        }
    }
}
