package app.menu

/** One row of a profile's action menu: what it shows and what choosing it does. */
data class MenuEntry(
    val title: String,
    val summary: String,
    val iconRes: Int,
    val destructive: Boolean,
    val onClick: () -> Unit,
)
