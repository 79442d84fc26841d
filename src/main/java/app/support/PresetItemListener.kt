/*
 * Reacts to a tap in the NFC writer's unlock-duration list. A normal entry is saved as the chosen
 * minutes and the action options are rebuilt. The "custom" entry, when allowed, opens a numeric
 * dialog whose Add button is handled by DialogClickListener. Positions past the end of items, or
 * null entries, are ignored.
 */
package app.support

import android.content.Context
import android.content.SharedPreferences
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.edit
import app.cydevex.tasks.PreferenceNames
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import app.cydevex.support.CydevexHelpers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.ArrayList

class PresetItemListener(
    private val items: ArrayList<String?>,
    private val allowCustom: Boolean,
    private val activity: NfcWriterActivity,
    private val prefs: SharedPreferences
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selected = items.getOrNull(position) ?: return
        val fragmentActivity = activity
        // The custom prompt appears only when allowCustom is set; otherwise a literal "custom"
        // entry is stored like any other value.
        if (allowCustom && selected == "custom") {
            val sp = fragmentActivity.getSharedPreferences(PreferenceNames.defaultName(fragmentActivity), Context.MODE_PRIVATE)
            val input = EditText(fragmentActivity).apply {
                inputType = InputType.TYPE_CLASS_NUMBER
                hint = fragmentActivity.getString(R.string.nfc_writer_custom_minutes_hint)
            }
            val container = LinearLayout(fragmentActivity).apply {
                orientation = LinearLayout.VERTICAL
                val density = resources.displayMetrics.density
                // Padding scales with screen density: 16 dp at the sides and 8 dp at the top, for
                // example 48 and 24 px at density 3.0.
                val pad1 = (16 * density).toInt()
                val pad2 = pad1 / 2
                setPadding(pad1, pad2, pad1, 0)
                addView(input, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ))
            }
            val builder = MaterialAlertDialogBuilder(fragmentActivity)
            builder.setTitle(R.string.nfc_writer_custom_minutes_label)
            // Use the container as the dialog's custom view
            builder.setView(container)
            builder.setNegativeButton(R.string.cancel, null)
            builder.setPositiveButton(R.string.add, DialogClickListener(input, fragmentActivity, sp, 0))
            CydevexHelpers.showStyledDialog(builder)
        } else {
            prefs.edit { putString("pref_nfc_unlock_minutes", selected) }
            // The label is read before populateActionOptions rebuilds the list, so the text shown
            // before the rebuild is what updateActionHint receives.
            val currentLabel = fragmentActivity.ddAction.text?.toString().orEmpty()
            fragmentActivity.populateActionOptions(true)
            fragmentActivity.updateActionHint(currentLabel)
        }
    }
}
