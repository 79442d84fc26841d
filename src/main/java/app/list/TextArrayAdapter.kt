/*
 * An ArrayAdapter of strings whose behaviour is fixed by the constructor used. The array
 * constructor sets mode 1, which reports stable ids equal to the position and otherwise keeps the
 * default views. The list constructor sets mode 0, which builds both row views and drop-down views
 * itself as plain TextViews.
 */
package app.list

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.google.android.material.color.MaterialColors

internal class TextArrayAdapter : ArrayAdapter<String> {
    private val mode: Int

    constructor(context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) :
        super(context, resource, textViewResourceId, objects) {
        this.mode = 1
    }

    constructor(context: Context, list: ArrayList<String>) : super(context, 0, list) {
        this.mode = 0
    }

    override fun hasStableIds(): Boolean {
        return when (mode) {
            1 -> true
            else -> super.hasStableIds()
        }
    }

    override fun getItemId(position: Int): Long {
        return when (mode) {
            1 -> position.toLong()
            else -> super.getItemId(position)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (mode) {
            0 -> createItemView(position, convertView, parent)
            else -> super.getView(position, convertView, parent)
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (mode) {
            0 -> createItemView(position, convertView, parent)
            else -> super.getDropDownView(position, convertView, parent)
        }
    }

    fun createItemView(position: Int, convertView: View?, parent: ViewGroup): TextView {
        // A recycled view is reused only if it is a TextView; otherwise a new one is sized in
        // density-independent units. Example: at density 2.0 the minimum height is 96 px, with
        // padding of 32 px at the sides and 20 px at top and bottom.
        val textView = convertView as? TextView ?: TextView(context).apply {
            val density = resources.displayMetrics.density
            minHeight = (48 * density).toInt()
            gravity = Gravity.CENTER_VERTICAL
            val horizontal = (16 * density).toInt()
            val vertical = (10 * density).toInt()
            setPadding(horizontal, vertical, horizontal, vertical)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            isSingleLine = false

            val typedValue = TypedValue()
            // The ripple background is set only when the theme resolves selectableItemBackground.
            if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)) {
                setBackgroundResource(typedValue.resourceId)
            }
        }
        // Color and text are set on every bind, not only on creation, because recycled views keep
        // their old values; a null item shows as empty text.
        textView.setTextColor(MaterialColors.getColor(parent, 2130968867))
        textView.text = getItem(position).orEmpty()
        return textView
    }
}
