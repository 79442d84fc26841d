/*
 * Holds the views of one app row and draws its selected state. bindChecked sets the check box tint
 * and checked flag and the card outline. toggleSelection flips the package in the adapter's shared
 * set, redraws the row and reports a copy of the set.
 */
package app.usage2

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import at.solmerel.cydevex.lite.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox

internal class SelectableAppHolder(val adapter: AppListAdapter, view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val card: MaterialCardView = itemView.findViewById(R.id.appCard)
    val icon: ImageView = itemView.findViewById(R.id.appIcon)
    val title: TextView = itemView.findViewById(R.id.appTitle)
    val subtitle: TextView = itemView.findViewById(R.id.appPackage)
    val badge: TextView = itemView.findViewById(R.id.suggestedBadge)
    val checkBox: MaterialCheckBox = itemView.findViewById(R.id.appCheck)

    fun bindChecked(checked: Boolean) {
        val mCheckBox = checkBox
        // Material theme colors are switched off so the explicit tint list set below takes effect.
        mCheckBox.setUseMaterialThemeColors(false)

        val ctx = mCheckBox.context
        val primaryColor = theming.ThemeColors.primaryColor(ctx)

        // A ColorStateList uses the first state set that matches: checked boxes get the primary
        // color, and the empty set matches every other state, giving colorOnSurfaceVariant or
        // text_secondary when that attribute is missing.
        mCheckBox.buttonTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                primaryColor,
                app.usage.NavigationUtils.getColorOrDefault(
                    mCheckBox.context,
                    com.google.android.material.R.attr.colorOnSurfaceVariant,
                    mCheckBox.context.getColor(R.color.text_secondary)
                )
            )
        )
        checkBox.isChecked = checked
        // The outline is 2 dp when checked and 1 dp otherwise, truncated to pixels. Example: at
        // density 2.75 that is 5 px or 2 px.
        val widthPx = ((if (checked) 2 else 1) * itemView.resources.displayMetrics.density).toInt()
        card.strokeWidth = widthPx
        card.strokeColor = if (checked) primaryColor else card.context.getColor(R.color.text_secondary)
    }

    /**
     * The adapter is not notified; only this row is redrawn directly.
     */
    fun toggleSelection(packageName: String) {
        val selected = adapter.selectedPackages
        val isSelected = if (packageName in selected) {
            selected.remove(packageName)
            false
        } else {
            selected.add(packageName)
            true
        }
        bindChecked(isSelected)
        // A copy is passed, so the callback cannot mutate the adapter's set.
        adapter.onSelectionChanged(selected.toSet())
    }
}
