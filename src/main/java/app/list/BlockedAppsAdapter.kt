package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import at.solmerel.cydevex.lite.R

/**
 * The home screen's app list: one row an app of the current profile. A row click hands the row's
 * AppDisplay to [onClick] (MainActivityCallback).
 */
class BlockedAppsAdapter(
    private val onClick: (Any?) -> Unit,
) : ListAdapter<Any, BlockedAppsAdapter.RowHolder>(DiffCallback(0)) {

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.homeAppIcon)
        val label: TextView = view.findViewById(R.id.homeAppLabel)
        val status: TextView = view.findViewById(R.id.homeAppStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_app, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val app = getItem(position) as AppDisplay
        holder.icon.setImageDrawable(app.icon)
        holder.label.text = app.label
        holder.status.text = if (app.isAvailable) app.pkg else holder.itemView.context.getString(R.string.home_app_not_installed)
        holder.itemView.setOnClickListener { onClick(app) }
    }
}
