package app.search

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import app.handlers.SettingsRowItem

/** Suggestions of the settings search: the entries whose text holds every typed word. */
class SuggestionAdapter(private val all: List<SettingsRowItem>, context: Context) :
    ArrayAdapter<SettingsRowItem>(context, android.R.layout.simple_dropdown_item_1line, ArrayList(all)) {
    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val words = constraint?.toString()?.lowercase()?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
            val hits = all.filter { item -> words.all { item.searchText.lowercase().contains(it) } }
            return FilterResults().apply { values = hits; count = hits.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            clear()
            addAll((results?.values as? List<SettingsRowItem>).orEmpty())
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence = (resultValue as? SettingsRowItem)?.title ?: ""
    }

    override fun getFilter(): Filter = filter
}
