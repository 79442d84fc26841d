/*
 * Holds the views of one app row, looked up once when the holder is built, plus the adapter that
 * created it. AppCheckListener uses checkBox to switch back a selection that needs confirmation.
 */
package app.applist

import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import at.solmerel.cydevex.lite.R
import androidx.recyclerview.widget.RecyclerView

class AppViewHolder(
    val adapter: AppListAdapter,
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup assigns a platform type to a non-null property. A layout missing any of these
     * twelve ids therefore makes construction fail with a NullPointerException.
     */
    val checkBox: CheckBox = itemView.findViewById(R.id.app_checkbox)
    val iconView: ImageView = itemView.findViewById(R.id.app_icon)
    val labelView: TextView = itemView.findViewById(R.id.app_label)
    val subtitleView: TextView = itemView.findViewById(R.id.app_subtitle)
    val statusView: TextView = itemView.findViewById(R.id.app_status)
    val detailView: TextView = itemView.findViewById(R.id.app_detail)
    val actionsLayout: LinearLayout = itemView.findViewById(R.id.app_actions)
    val blockIcon: ImageView = itemView.findViewById(R.id.app_block_icon)
    val blockTitle: TextView = itemView.findViewById(R.id.app_block_title)
    val blockSummary: TextView = itemView.findViewById(R.id.app_block_summary)
    val statusText: TextView = itemView.findViewById(R.id.app_block_status_text)
    val settingsButton: ImageButton = itemView.findViewById(R.id.app_settings_button)

    /** The adapter this row belongs to. */
    val ownerAdapter: AppListAdapter get() = adapter

    /** The row's trailing control: the per-app limits button. */
    val trailingView: View get() = settingsButton
}
