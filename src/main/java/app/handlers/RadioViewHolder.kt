/*
 * Holds a list row with a title and a radio button, looking up both child views once when the
 * holder is created so binding can reuse them.
 */
package app.handlers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import at.solmerel.cydevex.lite.R

import com.google.android.material.radiobutton.MaterialRadioButton

class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val radioButton: MaterialRadioButton = itemView.findViewById(R.id.distance_radio)

    fun getTitle(): TextView {
        return title
    }

    fun getRadioButton(): MaterialRadioButton {
        return radioButton
    }
}
