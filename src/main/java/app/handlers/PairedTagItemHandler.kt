/*
 * Serves as a one-argument callback for paired-tag list items, with kind choosing the behavior.
 * Kind 0 reports whether a tag is selected. Kind 1 handles a tap, and any other kind handles a
 * long press. Selection state lives in the activity's selectionMode and selectedUids. A tap
 * outside selection mode opens an editor dialog, which reads per-profile limits from default
 * preferences and passes its inputs to TagConfigSaveListener for saving.
 */
package app.handlers

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.preference.PreferenceManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

import java.text.NumberFormat
import java.util.Locale

import app.support.DialogButtonListener
import app.cydevex.mode.AccessLevel
import app.cydevex.mode.TagAction
import app.cydevex.mode.TagMeta

import app.tint.TintHelper
import theming.ThemeColors

import ui.dialog2.ActionClickListener

class PairedTagItemHandler(
    private val activity: ManagePairedTagsActivity,
    private val kind: Int
) : Function1<Any, Any?> {

    override fun invoke(tag: Any): Any? {
        when (kind) {
            0 -> {
                val meta = tag as TagMeta
                return activity.selectedUids.contains(meta.uid)
            }

            1 -> {
                return invoke1(tag as TagMeta)
            }

            else -> {
                return invoke2(tag as TagMeta)
            }
        }
    }

    /**
     * Long press. Only when selection mode is off does it start selection with just this tag and
     * return true. Otherwise it changes nothing and returns false.
     */
    private fun invoke2(tag: TagMeta): Any {
        var enteredSelection = false

        if (!activity.selectionMode) {
            activity.selectionMode = true

            val selectedUids = activity.selectedUids
            selectedUids.clear()
            selectedUids.add(tag.uid)
            activity.invalidateOptionsMenu()

            // When the adapter is not yet set, the menu is still refreshed, but no items are
            // redrawn.
            activity.adapter?.let { tagAdapter ->
                tagAdapter.notifyItemsChanged((tagAdapter.formatter as List<*>).size)
            }

            enteredSelection = true
        }

        return enteredSelection
    }

    /**
     * Tap. Outside selection mode it opens the editor. Inside, it toggles this UID's membership
     * and redraws the items.
     */
    private fun invoke1(tag: TagMeta): Any? {
        val uid = tag.uid

        if (!activity.selectionMode) {
            return showTagEditorDialog(tag, uid)
        }

        val selectedUids = activity.selectedUids
        if (selectedUids.contains(uid)) {
            selectedUids.remove(uid)
        } else {
            selectedUids.add(uid)
        }

        // Removing the last selected UID ends selection mode, so the next tap opens the editor
        // again.
        if (selectedUids.isEmpty()) {
            activity.selectionMode = false
        }

        activity.invalidateOptionsMenu()

        // Unlike the long-press path, this one requires the adapter to be set and throws if it is
        // missing.
        val tagAdapter = activity.adapter
            ?: throw UninitializedPropertyAccessException("lateinit property adapter has not been initialized")
        tagAdapter.notifyItemsChanged((tagAdapter.formatter as List<*>).size)

        return Unit
    }

    private fun showTagEditorDialog(tag: TagMeta, uid: String): Unit {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_tag_setup_budget, null)
        val nameInput = dialogView.findViewById<EditText>(R.id.tag_friendly_name_input)
        val descriptionInput = dialogView.findViewById<EditText>(R.id.tag_description_input)
        val dailyLimitInput = dialogView.findViewById<EditText>(R.id.tag_daily_limit_input)
        val cooldownInput = dialogView.findViewById<EditText>(R.id.tag_cooldown_input)
        val modeInput = dialogView.findViewById<MaterialAutoCompleteTextView>(R.id.tag_mode_input)
        val modeSection = dialogView.findViewById<View>(R.id.tag_mode_section)
        val uidText = dialogView.findViewById<TextView>(R.id.tag_uid_text)
        val saveButton = dialogView.findViewById<MaterialButton>(R.id.config_save)
        val clearButton = dialogView.findViewById<MaterialButton>(R.id.primary_action_button)
        val unenrollButton = dialogView.findViewById<MaterialButton>(R.id.save_button)
        val dailyLimitLayout = dialogView.findViewById<TextInputLayout>(R.id.tag_daily_limit_layout)
        val cooldownLayout = dialogView.findViewById<TextInputLayout>(R.id.tag_cooldown_layout)
        // The UID is trimmed and upper-cased, so " ab12 " becomes "AB12". A blank UID falls back
        // to the shared "global" key.
        val profileKey = uid.trim()
            .uppercase(Locale.ROOT)
            .takeIf { !it.isBlank() }
            ?: "global"

        uidText.setText(uid)
        nameInput.setText(tag.name ?: "")
        descriptionInput.setText(tag.note ?: "")

        val modeOptions = listOf(
            Pair(TagAction.TOGGLE, activity.getString(R.string.paired_tag_mode_toggle)),
            Pair(TagAction.UNLOCK_ONLY, activity.getString(R.string.paired_tag_mode_unlock)),
            Pair(TagAction.LOCK_ONLY, activity.getString(R.string.paired_tag_mode_lock))
        )
        val modeNames = modeOptions.map { it.second }

        modeInput.setAdapter(ArrayAdapter(activity, android.R.layout.simple_list_item_1, modeNames))
        // Matches the tag's stored read-only action to its label and falls back to the toggle
        // label if none matches. Passing false sets the text without filtering the dropdown.
        modeInput.setText(
            modeOptions.find { mode -> mode.first == tag.readOnlyAction }?.second
                ?: activity.getString(R.string.paired_tag_mode_toggle),
            false
        )
        // The mode choice shows only for tags that are not writable. The save listener also drops
        // the action for writable tags.
        modeSection.visibility = if (tag.tagKind != AccessLevel.WRITABLE) View.VISIBLE else View.GONE

        // The stored limits are keyed by the profile key normalized once more
        val configKey = profileKey.trim()
            .uppercase(Locale.ROOT)
            .takeIf { !it.isBlank() }
            ?: "global"

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val dailyKey = "nfc_td_cfg_daily_$configKey"
        // The field stays empty when no value is stored, because the default of 3 is only reached
        // when the key exists. A stored 0 or a negative value shows as 1.
        val finalDaily = if (prefs.contains(dailyKey)) {
            prefs.getInt(dailyKey, 3).coerceAtLeast(1)
        } else null

        if (finalDaily != null) {
            dailyLimitInput.setText(NumberFormat.getIntegerInstance().format(finalDaily))
        }

        val cooldownInputKey = "nfc_td_cfg_cooldown_$configKey"
        // Works the same way as the daily limit: absent means an empty field, and a stored value
        // below 1 shows as 1.
        val cooldownKey = if (prefs.contains(cooldownInputKey)) {
            prefs.getInt(cooldownInputKey, 60).coerceAtLeast(1)
        } else null
        if (cooldownKey != null) {
            cooldownInput.setText(NumberFormat.getIntegerInstance().format(cooldownKey))
        }

        // Tinting is optional here, so any exception is swallowed and the dialog opens untinted.
        runCatching {
            TintHelper.tintActivityView(activity, dialogView)
        }

        val accent = ThemeColors.accentColor(activity)
        val dialogBuilder = MaterialAlertDialogBuilder(activity)
        dialogBuilder.setTitle(activity.getString(R.string.paired_tags_config_title))
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.create()

        // The show listener gets the limit layouts, accent color and text inputs, so it can adjust
        // them once the dialog is on screen.
        dialog.setOnShowListener(
            TagDialogShowListener(
                activity,
                dialog,
                dailyLimitLayout,
                accent,
                cooldownLayout,
                nameInput,
                descriptionInput,
                dialogView
            )
        )

        dialog.show()

        // The clear and unenroll buttons become text-style buttons in the accent color. Their
        // ripple is the accent at alpha 34 of 255.
        for (button in listOf(clearButton, unenrollButton)) {
            button.setTextColor(accent)
            button.setAllCaps(false)
            button.setStrokeColor(null)
            button.setBackgroundTintList(null)
            runCatching {
                // A failure here is ignored.
                button.setBackgroundColor(Color.TRANSPARENT)
            }
            button.setIconTint(ColorStateList.valueOf(accent))
            button.setRippleColor(ColorStateList.valueOf(ColorUtils.setAlphaComponent(accent, 34)))
        }

        // The save button is filled with the accent and uses white text and icon. Its ripple is
        // the accent at alpha 68.
        saveButton.setAllCaps(false)
        saveButton.setStrokeColor(null)
        saveButton.setBackgroundTintList(ColorStateList.valueOf(accent))
        saveButton.setTextColor(activity.getColor(R.color.white))
        saveButton.setIconTint(ColorStateList.valueOf(activity.getColor(R.color.white)))
        saveButton.setRippleColor(ColorStateList.valueOf(ColorUtils.setAlphaComponent(accent, 68)))

        clearButton.setOnClickListener(DialogButtonListener(dialog, 9))
        // The save listener gets the inputs and the same profileKey, so the saved limits land
        // under the keys read above.
        saveButton.setOnClickListener(
            TagConfigSaveListener(
                activity,
                dailyLimitInput,
                cooldownInput,
                modeOptions,
                tag,
                nameInput,
                descriptionInput,
                profileKey,
                dialog,
                modeInput
            )
        )
        unenrollButton.setOnClickListener(ActionClickListener(dialog, activity, tag, 4))
        return Unit
    }
}
