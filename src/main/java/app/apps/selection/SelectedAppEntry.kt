/*
 * Immutable holder pairing an app's package name with its display label and icon.
 */
package app.apps.selection

import android.graphics.drawable.Drawable

data class SelectedAppEntry(
    val packageName: String,
    val label: String,
    val icon: Drawable,
)
