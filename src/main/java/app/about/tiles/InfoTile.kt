/*
 * Immutable description of one row. It holds the row's text, optional click and long-click
 * callbacks, the value to copy, and which buttons, icons and subtitle styling to show.
 */
package app.about.tiles

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class InfoTile(
    val title: String,
    val subtitle: String,
    val sectionTitle: String? = null,
    val onClick: (() -> Any?)? = null,
    val onLongClick: (() -> Any)? = null,
    val enableLongPressCopy: Boolean = false,
    val copyValue: String = subtitle,
    val showCopyButton: Boolean = false,
    val showOpenButton: Boolean = true,
    @DrawableRes val iconRes: Int? = null,
    @DrawableRes val actionIconRes: Int? = null,
    val copiedToast: String? = null,
    @ColorRes val subtitleColorRes: Int? = null,
    val subtitleAlpha: Float? = null,
    val tintIcon: Boolean = true,
    val monospace: Boolean = false,
)
