package ui.dialog2

import android.graphics.drawable.Drawable

/**
 * One immutable option shown by option and choice dialogs.
 *
 * @property title Primary row label.
 * @property summary Optional secondary row label, or null when the row is
 * single-line.
 * @property iconRes Optional drawable resource id for the row icon.
 * @property iconDrawable Optional drawable for the row icon.
 * @property selected Initial selection state.
 * @property destructive When true, a selected card uses the destructive colour and
 * the dialog buttons get the destructive style.
 * @property enabled Whether the option is enabled.
 */
data class CydevexDialogOption(
    val title: CharSequence,
    val summary: CharSequence? = null,
    val iconRes: Int? = null,
    val iconDrawable: Drawable? = null,
    val selected: Boolean = false,
    val destructive: Boolean = false,
    val enabled: Boolean = true,
)
