/*
 * One row of the ignored-apps list: a package, a label, an optional icon and a suggested flag.
 */
package app.usage2

import android.graphics.drawable.Drawable

internal data class IgnoredUsageAppItem(
    val packageName: String,
    val label: String,
    val icon: Drawable?,
    val suggested: Boolean,
)
