package app.handlers

/** One settings search entry: what it shows, the text it matches, and what it opens. */
data class SettingsRowItem(val title: String, val searchText: String, val action: () -> Any?) {
    override fun toString(): String = title
}
