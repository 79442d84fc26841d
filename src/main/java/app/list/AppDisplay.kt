/*
 * Holds one app row: its label, package, icon and availability flag.
 */
package app.list

import android.graphics.drawable.Drawable

data class AppDisplay(
    val label: String,
    val pkg: String,
    val icon: Drawable,
    val isAvailable: Boolean,
)
