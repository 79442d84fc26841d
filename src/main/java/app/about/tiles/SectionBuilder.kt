/*
 * Collects InfoTiles in one list. addTile appends directly, and section runs a block against an
 * InfoSection that writes into that same list. Tiles from both paths therefore keep their call
 * order.
 */
package app.about.tiles

class SectionBuilder {
    val tiles = ArrayList<InfoTile>()

    /**
     * copyValue is nullable here, and null falls back to the subtitle. Tiles made by this method
     * never show an open button and carry no section title or icons.
     */
    fun addTile(
        title: String,
        subtitle: String,
        onClick: (() -> Any?)? = null,
        copyValue: String? = subtitle,
        copiedToast: String? = null,
        subtitleColorRes: Int? = null,
        enableLongPressCopy: Boolean = true,
        showCopyButton: Boolean = false,
        subtitleAlpha: Float? = null
    ) {
        tiles += InfoTile(
            title = title,
            subtitle = subtitle,
            onClick = onClick,
            copyValue = copyValue ?: subtitle,
            enableLongPressCopy = enableLongPressCopy,
            showCopyButton = showCopyButton,
            showOpenButton = false,
            copiedToast = copiedToast,
            subtitleColorRes = subtitleColorRes,
            subtitleAlpha = subtitleAlpha,
        )
    }

    /** A tile that only runs [onClick]: a title, no value to copy. */
    fun addAction(title: String, onClick: () -> Unit) =
        addTile(title, "", { onClick() }, enableLongPressCopy = false)

    /**
     * Each call wraps the shared tiles list in a new InfoSection. Tiles added by the block carry
     * this title and accumulate after the earlier ones.
     */
    fun section(title: String, block: InfoSection.() -> Unit) {
        block(InfoSection(title, tiles))
    }
}
