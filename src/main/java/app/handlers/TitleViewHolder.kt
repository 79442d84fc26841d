package app.handlers

import android.view.View
import android.widget.TextView

import at.solmerel.cydevex.lite.R

class TitleViewHolder(itemView: View) : I0.q0_2(itemView) {

    /**
     * Looked up once per holder. A layout without R.id.title fails construction.
     */
    private val title: TextView = itemView.findViewById(R.id.title)

    fun getTitle(): TextView {
        return title
    }
}
