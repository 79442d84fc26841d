package app.handlers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import at.solmerel.cydevex.lite.R

/**
 * Holds a list row's title view, looked up once at creation.
 */
class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.title)

    fun getTitle(): TextView {
        return title
    }
}
