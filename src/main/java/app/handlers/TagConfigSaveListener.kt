/*
 * Validates and saves the paired-tag editor dialog on a tap of its save button. Name, note and
 * mode go to CydevexPrefs. The daily and cooldown limits go to default preferences under the
 * profile key. The tag list then reloads and the dialog closes.
 */
package app.handlers

import android.content.Context
import androidx.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.Toast

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity

import com.google.android.material.textfield.MaterialAutoCompleteTextView


import app.cydevex.mode.AccessLevel
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.TagAction
import app.cydevex.mode.TagMeta

import java.util.Locale

class TagConfigSaveListener(
    private val activity: ManagePairedTagsActivity,
    private val dailyInput: EditText,
    private val cooldownInput: EditText,
    private val modeOptions: List<Pair<TagAction, String>>,
    private val tag: TagMeta,
    private val nameInput: EditText,
    private val noteInput: EditText,
    private val profileKey: String,
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val modeInput: MaterialAutoCompleteTextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        val dailyRaw = dailyInput.text?.toString()
        // A result of -2 means invalid input. It shows a toast and returns before anything is
        // saved, leaving the dialog open.
        val dailyLimit = ManagePairedTagsActivity.parseLimit(50, dailyRaw)

        if (dailyLimit == -2) {
            Toast.makeText(activity, activity.getString(R.string.paired_tags_daily_limit_invalid), Toast.LENGTH_SHORT)
                .show()
            return
        }

        val cooldownRaw = cooldownInput.text?.toString()
        val cooldownLimit = ManagePairedTagsActivity.parseLimit(1440, cooldownRaw)

        if (cooldownLimit == -2) {
            Toast.makeText(activity, activity.getString(R.string.paired_tags_cooldown_invalid), Toast.LENGTH_SHORT)
                .show()
            return
        }

        // A result of -1 becomes null, which removes the stored limit below instead of writing
        // one.
        val finalDailyLimit = if (dailyLimit == -1) null else dailyLimit
        val finalCooldownLimit = if (cooldownLimit == -1) null else cooldownLimit

        val modeText = modeInput.text?.toString().orEmpty()
        val selectedModePair = modeOptions.find { pair -> pair.second == modeText }

        // Text that matches no option label, such as an empty field, saves as TOGGLE.
        var action: TagAction? = selectedModePair?.first ?: TagAction.TOGGLE
        val uid = tag.uid
        val name = nameInput.text?.toString()
        val notes = noteInput.text?.toString()

        if (tag.tagKind == AccessLevel.WRITABLE) {
            action = null
        }

        CydevexPrefs.saveNfcTagDetails(activity, uid, name, notes, action)
        // Normalized the same way as the editor's keys, so a blank profile writes to the "global"
        // keys.
        val normalizedProfile = profileKey.trim().uppercase(Locale.ROOT)
            .takeIf { !it.isBlank() }
            ?: "global"

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Values are clamped into range before storing, so a parsed 0 is stored as 1. The cooldown
        // upper bound is 1440.
        val finalDaily = finalDailyLimit?.coerceIn(1, 50)
        val finalCooldown = finalCooldownLimit?.coerceIn(1, 1440)

        prefs.edit().apply {
            if (finalDaily == null) remove("nfc_td_cfg_daily_$normalizedProfile")
            else putInt("nfc_td_cfg_daily_$normalizedProfile", finalDaily)

            if (finalCooldown == null) remove("nfc_td_cfg_cooldown_$normalizedProfile")
            else putInt("nfc_td_cfg_cooldown_$normalizedProfile", finalCooldown)
            apply()
        }

        activity.reloadTags()
        dialog.dismiss()
        return
    }
}
