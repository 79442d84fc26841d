/*
 * Adapts one of two data shapes to a RecyclerView, picked by kind and fixed for the adapter's
 * life. The untyped first and second fields are cast on every create, count and bind call, so each
 * must hold the type its kind expects or those calls throw ClassCastException.
 */
package app.apps.selection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.handlers.TitleViewHolder
import app.list.ActionClickListener2
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import model.OnboardingPage

// Kind 0 binds onboarding pages with the activity; any other kind shows a list of titles.
class SelectedAppsAdapter(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is ignored; the holder class follows kind alone, and it must match the cast made in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (kind) {
            0 -> OnboardingPageViewHolder(
                LayoutInflater.from(parent.context).inflate(2131558491, parent, false),
            )
            else -> TitleViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.dashboard2_item_title, parent, false),
            )
        }

    override fun getItemCount(): Int = when (kind) {
        // The two kinds count different fields: pages in second for kind 0, titles in first
        // otherwise.
        0 -> (second as ArrayList<*>).size
        else -> (first as List<*>).size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> (holder as OnboardingPageViewHolder).bind(
                first as OnboardingActivity,
                (second as ArrayList<*>)[position] as OnboardingPage,
            )
            else -> {
                holder as TitleViewHolder
                // Each element of first must be a CharSequence; an element of any other type fails
                // here.
                holder.getTitle().text = (first as List<*>)[position] as CharSequence
                // Setting the listener on each bind replaces any listener left from an earlier
                // binding of this recycled row.
                holder.itemView.setOnClickListener(ActionClickListener2(8, holder, this))
            }
        }
    }
}
