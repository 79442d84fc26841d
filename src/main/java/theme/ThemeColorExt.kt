/*
 * Gives a context its accent colour from ThemeColors.primaryColor under two names.
 */
package theme

import android.content.Context
import theming.ThemeColors

/** The user's accent colour. */
fun Context.themeColor(): Int = ThemeColors.primaryColor(this)

fun Context.accentColor(): Int = ThemeColors.primaryColor(this)
