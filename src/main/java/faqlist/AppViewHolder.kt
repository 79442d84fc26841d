/*
 * Shows the FAQ items as rows of three kinds, all built from one layout by a single bind helper.
 * Section headers are bold text only. Questions show their answer and icon. Section summaries show
 * a hint, an icon and a count. A summary tap changes FaqActivity's state and runs its question
 * filter again.
 */
package faqlist

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.faq.FaqActivity

/**
 * FAQ list adapter. A question row hands its text to onQuestionClick; a section summary row
 * opens that section (the folder selection of ReceiverLambda kind 18).
 */
class AppViewHolder(
    val items: List<FaqItem>,
    private val onQuestionClick: (String) -> Unit,
) : RecyclerView.Adapter<AppViewHolder.Row>() {

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.faqItemIcon)
        val title: TextView = view.findViewById(R.id.faqItemTitle)
        val body: TextView = view.findViewById(R.id.faqItemBody)
        val count: TextView = view.findViewById(R.id.faqItemCount)
    }

    /**
     * Each item in the list is one row; a header has no separate view type.
     */
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val item = items[position]
        // Recycled rows may still hold a previous item's listener. Clearing it keeps header rows
        // unclickable, and the other kinds set a new listener, which makes the row clickable
        // again.
        holder.itemView.setOnClickListener(null)
        holder.itemView.isClickable = false
        when (item) {
            is ChartSegment -> bind(holder, item.title, null, null, null, header = true)
            is FaqQuestion -> {
                bind(holder, item.question, item.answer, item.iconRes, null, header = false)
                holder.itemView.setOnClickListener { onQuestionClick(item.question) }
            }
            is StatsLambda -> {
                // The count is shown as plain text, for example 7 becomes "7".
                bind(holder, item.title, item.hint, item.iconRes, item.count.toString(), header = false)
                holder.itemView.setOnClickListener { v ->
                    val activity = v.context as FaqActivity
                    // The folder id and toolbar title are set before the search is emptied and
                    // filterQuestions runs with an empty query.
                    activity.selectedFolderId = item.id
                    activity.toolbar.title = item.title
                    activity.searchInput.setText("")
                    activity.filterQuestions("")
                }
            }
        }
    }

    /**
     * Every field is set on each bind, so a recycled row shows no stale text. A null body, count
     * or icon hides that view.
     */
    private fun bind(holder: Row, title: String, body: String?, iconRes: Int?, count: String?, header: Boolean) {
        holder.title.text = title
        holder.title.setTypeface(null, if (header) Typeface.BOLD else Typeface.NORMAL)
        holder.body.text = body
        holder.body.isVisible = body != null
        holder.count.text = count
        holder.count.isVisible = count != null
        holder.icon.isVisible = iconRes != null
        // The image is only loaded when there is one; otherwise the icon is just hidden.
        if (iconRes != null) holder.icon.setImageResource(iconRes)
    }
}
