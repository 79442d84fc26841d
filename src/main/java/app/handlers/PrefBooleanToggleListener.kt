/*
 * Saves a switch's state to the given preferences under a key chosen by kind: 0 and 1 each have
 * their own key, and every other kind writes auto_pair_on_write.
 */
package app.handlers

import android.content.SharedPreferences
import android.widget.CompoundButton
import androidx.core.content.edit

class PrefBooleanToggleListener(
    private val prefs: SharedPreferences,
    private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> prefs.edit { putBoolean("limit_temp_disable_tags", isChecked) }
            1 -> prefs.edit { putBoolean("enable_paired_uids", isChecked) }
            else -> prefs.edit { putBoolean("auto_pair_on_write", isChecked) }
        }
    }
}
