/*
 * Holds the views of one preference row for a RecyclerView adapter; each is looked up once when
 * the holder is created, so binding can reuse it.
 */
package app.handlers

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import at.solmerel.cydevex.lite.R
import com.google.android.material.checkbox.MaterialCheckBox
import androidx.recyclerview.widget.RecyclerView

class SettingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * All five lookups run in the constructor, so the row layout must contain every id; a missing
     * one puts null into a non-null property and throws.
     */
    val titleText: TextView = view.findViewById(R.id.preference_title)
    val subtitleText: TextView = view.findViewById(R.id.preference_subtitle)
    val valueText: TextView = view.findViewById(R.id.preference_value)
    val toggleSwitch: SwitchCompat = view.findViewById(R.id.preference_switch)
    val checkBox: MaterialCheckBox = view.findViewById(R.id.preference_checkbox)
}
