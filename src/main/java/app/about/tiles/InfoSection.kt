/*
 * Groups tiles under an optional title by appending to a list passed in, not one it creates. Each
 * added InfoTile is stamped with sectionTitle. Several sections can therefore share one list, and
 * their tiles stay in call order.
 */
package app.about.tiles

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

class InfoSection(
    val sectionTitle: String?,
    val target: ArrayList<InfoTile>
) {
    /**
     * Defaults here differ from InfoTile's: long-press copy is on and the open button is off
     * unless passed. copyValue defaults to the subtitle. tintIcon is not a parameter, so tiles
     * keep InfoTile's default of true.
     */
    fun addTile(
        title: String,
        subtitle: String,
        onClick: (() -> Any?)? = null,
        onLongClick: (() -> Any)? = null,
        copyValue: String = subtitle,
        @DrawableRes iconRes: Int? = null,
        @DrawableRes actionIconRes: Int? = null,
        copiedToast: String? = null,
        @ColorRes subtitleColorRes: Int? = null,
        enableLongPressCopy: Boolean = true,
        showCopyButton: Boolean = false,
        showOpenButton: Boolean = false,
        subtitleAlpha: Float? = null,
        monospace: Boolean = false,
    ) {
        target.add(
            InfoTile(
                title = title,
                subtitle = subtitle,
                sectionTitle = sectionTitle,
                onClick = onClick,
                onLongClick = onLongClick,
                copyValue = copyValue,
                enableLongPressCopy = enableLongPressCopy,
                showCopyButton = showCopyButton,
                showOpenButton = showOpenButton,
                iconRes = iconRes,
                actionIconRes = actionIconRes,
                copiedToast = copiedToast,
                subtitleColorRes = subtitleColorRes,
                subtitleAlpha = subtitleAlpha,
                monospace = monospace,
            )
        )
    }
}
