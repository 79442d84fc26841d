/*
 * Reuses the platform's one-line list layout and turns its TextView into an icon row, with the
 * title as text and the item's icon drawn at the start edge.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.handlers.IconActionItem

/** Dialog list rows: an icon and a title. */
class IconListAdapter(context: Context, items: List<IconActionItem>) :
    ArrayAdapter<IconActionItem>(context, android.R.layout.simple_list_item_1, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        // A null item leaves the row as the base adapter drew it.
        val item = getItem(position) ?: return view
        view.text = item.title
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
        // 16 dp in pixels, for example 32 px at density 2.0.
        view.compoundDrawablePadding = (16 * context.resources.displayMetrics.density).toInt()
        return view
    }
}
