/*
 * Holds the views of one inbox row, found once when the holder is created, so binding can reuse
 * them without looking them up again.
 */
package app.inbox

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.checkbox.MaterialCheckBox

class InboxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(2131362236)
    val title: TextView = view.findViewById(2131362745)
    val subtitle: TextView = view.findViewById(2131362669)
    val date: TextView = view.findViewById(2131362735)
    val checkBox: MaterialCheckBox = view.findViewById(2131362054)
}
