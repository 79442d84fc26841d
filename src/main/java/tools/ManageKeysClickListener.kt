package tools

import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.tools.ManageKeysActivity

/**
 * Keys screen buttons: 1 turns paired-tag UIDs as keys on or off (`enable_paired_uids`), 2 turns
 * pairing on write on or off (`auto_pair_on_write`, only with paired UIDs). Neither changes while
 * blocking is on.
 */
class ManageKeysClickListener(private val activity: ManageKeysActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val pairedUids = prefs.getBoolean("enable_paired_uids", false)
        if (SwitchModeManager.computeEffectiveEnabled(activity) || (kind == 2 && !pairedUids)) {
            Toast.makeText(activity, R.string.switch_already_enabled, Toast.LENGTH_SHORT).show()
            return
        }
        val key = if (kind == 1) "enable_paired_uids" else "auto_pair_on_write"
        val on = !prefs.getBoolean(key, false)
        prefs.edit { putBoolean(key, on) }
        Toast.makeText(activity, if (on) R.string.keys_turned_on else R.string.keys_turned_off, Toast.LENGTH_SHORT).show()
        activity.updateButtonStates()
    }
}
