/*
 * Shows a filterable, multi-select list of apps in a RecyclerView and keeps the checked package
 * names in one mutable set, which SelectableAppHolder also edits when toggling a row. applyFilter
 * narrows allApps by filterQuery and submits the result. The bind methods read the set to draw
 * each row's check state. setSelectedPackages replaces the set and refreshes only the rows whose
 * state flipped, using a "selection" payload that the payload overload redraws cheaply. Every
 * selection change ends by passing a copy of the set to onSelectionChanged.
 */
package app.usage2

import androidx.recyclerview.widget.RecyclerView

internal class AppListAdapter(initialSelection: Set<String>, val onSelectionChanged: (Set<String>) -> Unit) :
    androidx.recyclerview.widget.ListAdapter<IgnoredUsageAppItem, RecyclerView.ViewHolder>(AppListAdapter.DIFF_CALLBACK) {
    /**
     * This is the unfiltered source; changing it or filterQuery shows nothing until applyFilter is
     * called, because neither property submits a list.
     */
    var allApps: List<IgnoredUsageAppItem> = emptyList()
    var filterQuery: String = ""
    /**
     * A new set built from initialSelection, so later edits do not write into the caller's set.
     */
    val selectedPackages: MutableSet<String> = initialSelection.toMutableSet()

    init {
        // Ids come from getItemId below, which hashes the package name, so two packages whose
        // names share a hash code would share an id.
        setHasStableIds(true)
    }

    fun applyFilter() {
        // The query is lowercased like the labels and package names it is matched against.
        val normalizedQuery = filterQuery.lowercase(java.util.Locale.getDefault())
        // A blank query (empty or only whitespace) shows every app; a non-blank query is not
        // trimmed, so its spaces must match literally. Example: "Cam" becomes "cam" and matches
        // the label "Camera" or a package ending in ".camera".
        val filtered = if (normalizedQuery.isBlank()) {
            allApps
        } else {
            val locale = java.util.Locale.getDefault()
            allApps.filter {
                it.label.lowercase(locale).contains(normalizedQuery) ||
                    it.packageName.lowercase(locale).contains(normalizedQuery)
            }
        }
        // The list is diffed against the current one with DIFF_CALLBACK, so only changed rows are
        // rebound.
        submitList(filtered)
    }

    override fun getItemId(position: Int): Long = getItem(position).packageName.hashCode().toLong()

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = android.view.LayoutInflater.from(parent.context).inflate(at.solmerel.cydevex.lite.R.layout.item_app_select, parent, false)
        return SelectableAppHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as SelectableAppHolder
        val app = getItem(position)
        vh.icon.setImageDrawable(app.icon)
        vh.title.text = app.label
        vh.subtitle.text = app.packageName
        vh.badge.visibility = if (app.suggested) android.view.View.VISIBLE else android.view.View.GONE
        // Check state is not stored on the item; it is looked up in the shared set at every bind.
        val checked = app.packageName in vh.adapter.selectedPackages
        vh.bindChecked(checked)
        vh.card.setOnClickListener(PackageClickListener(vh, app, 0))
        vh.checkBox.setOnClickListener(PackageClickListener(vh, app, 1))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only setSelectedPackages sends this payload; an empty payload list or any other payload
        // falls back to the full bind.
        if (payloads.contains("selection")) {
            val holder = holder as SelectableAppHolder
            val item = getItem(position)
            holder.bindChecked(item.packageName in selectedPackages)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    fun setSelectedPackages(packages: Set<String>) {
        // The snapshot is taken before clearing, because the loop below compares each row's old
        // and new membership.
        val oldPackages = selectedPackages.toSet()
        selectedPackages.clear()
        selectedPackages.addAll(packages)
        // Only rows in currentList, the filtered list, are notified; hidden rows read the new set
        // when next bound. Example: old {a, b}, new {b, c} notifies rows a and c and leaves b
        // alone.
        currentList.forEachIndexed { index, item ->
            val wasSelected = item.packageName in oldPackages
            val isSelected = item.packageName in selectedPackages
            if (wasSelected != isSelected) {
                notifyItemChanged(index, "selection")
            }
        }
        // The callback fires even when the new set equals the old one.
        onSelectionChanged(selectedPackages.toSet())
    }

    companion object {
        /**
         * The cast makes app.list.DiffCallback(2) usable as this adapter's item callback.
         */
        @Suppress("UNCHECKED_CAST")
        val DIFF_CALLBACK = app.list.DiffCallback(2) as androidx.recyclerview.widget.DiffUtil.ItemCallback<IgnoredUsageAppItem>
    }
}
