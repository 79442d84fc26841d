package app.applist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * kind 7: a picker row's limits button opens that app's limits (the adapter's item click).
 * kind 8: a title row of the onboarding title list is redrawn when tapped.
 */
class ActionClickListener2(private val kind: Int, private val first: Any, private val second: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            7 -> (first as AppListAdapter).onItemClick(second as AppEntry)
            else -> {
                val holder = first as RecyclerView.ViewHolder
                (second as RecyclerView.Adapter<*>).notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }
}
